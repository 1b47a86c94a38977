package model;

/**
 * Class managing a single user
 */
public class User {

    public String numero;
    /**
     * useid is independent; only the username accessors share a field with numero.
     */
    public String useid;
    /**
     * A plain int, not the UserType enum; no range is enforced.
     */
    public int usertype;
    public String useimage;

    public String getUseid() {
        return useid;
    }

    public void setUseid(String useid) {
        this.useid = useid;
    }
    public void setNumero(String numero) {
        this.numero = numero;
    }
    public String getNumero() {
        return numero;
    }

    public int getUsertype() {
        return usertype;
    }

    /**
     * Set user's type
     *
     * @param usertype
     */
    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    /**
     * Get the icon (image) of the user
     *
     * @return icon of the user
     */
    public String getUseimage() {
        return useimage;
    }

    /**
     * Set user's icon
     *
     * @param useimage - icon of the user
     */
    public void setUseimage(String useimage) {
        this.useimage = useimage;
    }

    /**
     * Get user's name, stored as the user's number
     *
     * @return user's number
     */
    public String getUsername() {
        return numero;
    }

    /**
     * Writes numero, so setUsername and setNumero overwrite each other.
     */
    public void setUsername(String username) {
        this.numero = username;
    }

    public User() {
    }
    /**
     * Public constructor of the class
     *
     * @param username - username of the user
     * @param useimage - icon of the user
     */
    public User(String username, String useimage) {

        // The username goes into numero, the same field that getNumero reads.
        this.useimage = useimage;
        this.numero = username;
    }


}
