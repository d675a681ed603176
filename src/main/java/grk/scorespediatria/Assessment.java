/*
 * Holds one saved score evaluation: patient, score name, generated HTML content, numeric total,
 * band text, colour and note, plus an id and creation time. The constructor without an id builds
 * new records before they are stored, and the one with an id, or the setters, fill a record from
 * storage.
 */
package grk.scorespediatria;

public class Assessment {

    /**
     * Stays 0 when the constructor without an id is used.
     */
    long id;
    int color;
    /**
     * Stored as a double, so an int total passed in, as ApgarFragment does, is widened
     * automatically.
     */
    double total;
    String created_at, patient, note, score, valor, content;

    public Assessment() {
    }

    public Assessment(String patient, String score, String content, double total, String valor, int color, String note) {

        this.patient= patient;
        this.score = score;
        this.content = content;
        this.total = total;
        this.valor = valor;
        this.color = color;
        this.note = note;
    }

    public Assessment(long id, String patient, String score, String content, double total, String valor, int color, String note) {

        this.id = id;
        this.patient= patient;
        this.score = score;
        this.content = content;
        this.total = total;
        this.valor = valor;
        this.color = color;
        this.note = note;
    }

    public void setId(long id) {
        this.id = id;
    }
    public void setPatient(String patient) {
        this.patient = patient;
    }
    public void setScore(String score) {
        this.score = score;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public void setTotal(double total) {
        this.total = total;
    }
    public void setValor(String valor) { this.valor = valor; }
    public void setColor(int color) { this.color = color; }
    public void setNote(String note) {
        this.note = note;
    }
    /**
     * Package-private, like its getter, so only classes in this package can read or set the
     * creation time.
     */
    void setCreatedAt(String created_at) { this.created_at = created_at; }

    public long getId() { return this.id;}
    public String getPatient() { return this.patient;}
    public String getScore() { return this.score;}
    public String getContent() { return this.content;}
    public double getTotal() { return this.total; }
    public String getValor() { return this.valor; }
    public int getColor() { return this.color; }
    public String getNote() { return this.note;}
    String getCreatedAt() {
        return this.created_at;
    }
}
