// Stand-in for play-services App Indexing's Action.
package com.google.android.gms.appindexing;

/** A user action on a Thing, e.g. "http://schema.org/ViewAction". */
public class Action {

    private final String type;
    private final Thing object;

    private Action(String type, Thing object) {
        this.type = type;
        this.object = object;
    }

    public String getType() {
        return type;
    }

    public Thing getObject() {
        return object;
    }

    public static class Builder {

        private final String type;
        private Thing object;

        public Builder(String actionType) {
            this.type = actionType;
        }

        public Builder setObject(Thing thing) {
            this.object = thing;
            return this;
        }

        public Action build() {
            return new Action(type, object);
        }
    }
}
