package grk.scorespediatria;

/**
 * One line of the log: what was done with a score (saved, notified or e-mailed) and when.
 */
public class Logs {

    long id;
    String note, created_at;

    public Logs() {
    }

    public Logs(String note) {
        this.note = note;
    }

    public void setId(long id) { this.id = id; }
    public void setNote(String note) { this.note = note; }
    public void setCreatedAt(String created_at) { this.created_at = created_at; }

    public long getId() { return this.id; }
    public String getNote() { return this.note; }
    public String getCreatedAt() { return this.created_at; }
}
