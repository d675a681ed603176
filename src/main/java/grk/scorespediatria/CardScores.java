package grk.scorespediatria;

/**
 * One card of the home, list and tools screens, read from the assets' JSON lists. actividad is
 * the simple class name of the fragment that the card opens, and score its title.
 */
public class CardScores {

    private int id;
    private String score, abr, name, grupo, subgrupo, observaciones, actividad, imagen;

    public void setId(int id) { this.id = id; }
    public void setScore(String score) { this.score = score; }
    public void setAbr(String abr) { this.abr = abr; }
    public void setName(String name) { this.name = name; }
    public void setGrupo(String grupo) { this.grupo = grupo; }
    public void setSubGrupo(String subgrupo) { this.subgrupo = subgrupo; }
    public void setObservaciones(String observaciones) { this.observaciones = observaciones; }
    public void setActividad(String actividad) { this.actividad = actividad; }
    public void setImagen(String imagen) { this.imagen = imagen; }

    public String getScore() { return this.score; }
    public String getAbr() { return this.abr; }
    public String getName() { return this.name; }
    public String getGrupo() { return this.grupo; }
    public String getSubGrupo() { return this.subgrupo; }
    public String getObservaciones() { return this.observaciones; }
    public String getActividad() { return this.actividad; }
}
