/*
 * Holds one money record as strings (code, amount, address, phone number, sender, name, message
 * id, sender address) plus an int id. The eight-argument constructor fills every field but id; the
 * empty one leaves them all for the setters. No value is parsed or checked, so amount keeps
 * whatever text it is given.
 */
package splinter;

public class Money {
//private variables
	private String sender_address;
	/**
	 * id has a setter but no getter in this class.
	 */
	private int id;
	private String code;
	private String name;
	private String amount;
	private String phonenumber;
	private String address;
	private String sender,messageid;

// Empty constructor
	public Money() {

	}

// constructor
	public Money( String mn_code, String mn_address, String mn_phone, String mn_sender, String mn_name, String mn_messageid, String mn_sender_address, String amount) {

		// Arguments come in the order code, address, phone, sender, name, message id, sender
		// address, amount, which differs from the field order, so callers must pass amount last.
		this.code=mn_code;
		this.amount=amount;
		this.address=mn_address;
		this.phonenumber=mn_phone;
		this.sender=mn_sender;
		this.name=mn_name;
		this.messageid=mn_messageid;
		this.sender_address = mn_sender_address;

	}

	public String getMessageid(){
		return this.messageid;
	}

	public String getAddress() {
		return address;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public void setSender_address(String sender_address) {
		this.sender_address = sender_address;
	}

	public String getSender(){
		return this.sender;
	}

	public String getSender_address() {
		return sender_address;
	}

	public String getAmount(){
		return this.amount;
	}

	public String getCode(){
		return this.code;
	}

	public String getPhonenumber(){
		return this.phonenumber;
	}
	// getting name
	public String getName(){
		return this.name;
	}
}
