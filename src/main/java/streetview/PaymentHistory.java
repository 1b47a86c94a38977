/*
 * A plain record of one credit transfer: the credit, who sent and received it, a quantity and a
 * transaction time stored as a long.
 */
package streetview;

class PaymentHistory {
    public int credit;
    public String from;
    public String to;
    public int quantite;
    public long transaction_time;

    public PaymentHistory() {
    }

    public PaymentHistory(int credit, String from, String to, int quantite, long transaction_time) {
        this.credit = credit;
        this.from = from;
        this.to = to;
        this.quantite = quantite;
        this.transaction_time = transaction_time;
    }
}
