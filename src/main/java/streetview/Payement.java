/*
 * A plain record of a payment, with recipient name and address, sender details, number, code and
 * amount, all held as strings. Public fields and an empty constructor let it be filled field by
 * field.
 */
package streetview;

public class Payement {
  public String address;
 public String name;
  public String sender;
    public String sender_address;
    public String number;
    public String code;
    public String amount;

    public Payement() {
    }

    /**
     * Name comes before address here, unlike the field order, so callers must pass the arguments
     * in this order.
     */
    public Payement( String name, String address,
                    String sender, String sender_address ,String number, String code,String amount) {
        this.name = name;
        this.address = address;
        this.sender = sender;
        this.sender_address = sender_address;
        this.number = number;
        this.code = code;
        this.amount = amount;

    }
}
