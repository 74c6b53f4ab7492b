/*
 * Accumulates head counts and weight sums for three groups (machos, femeas, castrados) and derives
 * overall figures from them. Callers set each group's count and weight through the setters, then
 * call setTotais. setTotais is the only code that writes _total_animais, _peso_total and _media,
 * and those three have getters but no setters. Per-group averages are never computed here; they
 * are only stored through their own setters.
 */
package br.com.ralveria.acrmc.entidades;

public class Estatisticas {

    private int _total_machos, _total_femeas, _total_animais, _total_castrados;

    private float _peso_machos, _peso_femeas, _peso_total, _media, _media_machos, _media_femeas,
            _peso_castrados, _media_castrados;

    public Estatisticas() {
    }

    /**
     * Must run after the group setters, because changing any count or weight later leaves the
     * overall totals stale until it is called again. Example: 2 machos weighing 600, 3 femeas
     * weighing 750 and no castrados give 5 animals, a total of 1350 and a media of 270.
     */
    public void setTotais() {

        this._total_animais = this._total_machos + this._total_femeas +
                this._total_castrados;

        this._peso_total = this._peso_machos + this._peso_femeas +
                this._peso_castrados;

        // The zero-count branch keeps _media at 0 instead of the NaN that 0f / 0 gives in float
        // arithmetic.
        if (this._total_animais > 0) {
            this._media = this._peso_total / this._total_animais;
        } else {
            this._media = 0;
        }

    }

    public int get_total_machos() {
        return _total_machos;
    }

    public void set_total_machos(int _total_machos) {
        this._total_machos = _total_machos;
    }

    public int get_total_femeas() {
        return _total_femeas;
    }

    public void set_total_femeas(int _total_femeas) {
        this._total_femeas = _total_femeas;
    }

    public float get_peso_machos() {
        return _peso_machos;
    }

    public void set_peso_machos(float _peso_machos) {
        this._peso_machos = _peso_machos;
    }

    public float get_peso_femeas() {
        return _peso_femeas;
    }

    public void set_peso_femeas(float _peso_femeas) {
        this._peso_femeas = _peso_femeas;
    }

    public float get_media_machos() {
        return _media_machos;
    }

    public void set_media_machos(float _media_machos) {
        this._media_machos = _media_machos;
    }

    public float get_media_femeas() {
        return _media_femeas;
    }

    public void set_media_femeas(float _media_femeas) {
        this._media_femeas = _media_femeas;
    }

    public int get_total_animais() {
        return _total_animais;
    }

    public float get_peso_total() {
        return _peso_total;
    }

    public float get_media() {
        return _media;
    }

    public int get_total_castrados() {
        return _total_castrados;
    }

    public void set_total_castrados(int _total_castrados) {
        this._total_castrados = _total_castrados;
    }

    public float get_media_castrados() {
        return _media_castrados;
    }

    public void set_media_castrados(float _media_castrados) {
        this._media_castrados = _media_castrados;
    }

    public float get_peso_castrados() {
        return _peso_castrados;
    }

    public void set_peso_castrados(float _peso_castrados) {
        this._peso_castrados = _peso_castrados;
    }
}
