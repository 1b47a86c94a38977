package splinter;

/**
 * One member of a group, a row of the local "members" table. isadmin is 0 for a member, 1 for an
 * admin, 2 for a removed member; in the group "suggestion" the rows are suggested people and
 * groups, with 0 (unknown), 1 (contact requested), 2 (already known) or -1 (dismissed).
 */
public class Book_M {

    private int isadmin;
    private String number;
    private String group;
    private String name;

    public Book_M(int isadmin, String number, String group, String name) {
        this.isadmin = isadmin;
        this.number = number;
        this.group = group;
        this.name = name;
    }

    public int getIsadmin() {
        return isadmin;
    }

    public String getNumber() {
        return number;
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }
}
