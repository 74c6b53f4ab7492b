/*
 * Mutable holder for one animal record: an int id plus twelve string attributes, each with a
 * getter and setter and no checks between fields. Only the setter for _brinco changes what it is
 * given; every other setter stores its argument unchanged.
 */
package br.com.ralveria.acrmc.entidades;

public class Animal {

    private int _id;
    private String _data_nasc, _brinco, _sexo, _fazenda, _lote, _local,
            _categoria, _motivo_aparte, _raca, _status, _regime, _tag;

    /**
     * Leaves the id at 0 and every string null until the setters run.
     */
    public Animal() {
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String get_tag() {
        return _tag;
    }

    public void set_tag(String _tag) {
        this._tag = _tag;
    }

    public String get_brinco() {
        return _brinco;
    }

    public void set_brinco(String _brinco) {
        // An empty string is stored as null, so a blank value and a missing one read back the same
        // way. For example, set_brinco("") makes get_brinco() return null. A null argument throws
        // NullPointerException at length(), so callers must pass a non-null string.
        this._brinco = _brinco.length() == 0 ? null : _brinco;
    }

    public String get_data_nasc() {
        return _data_nasc;
    }

    public void set_data_nasc(String _data_nasc) {
        this._data_nasc = _data_nasc;
    }

    public String get_sexo() {
        return _sexo;
    }

    public void set_sexo(String _sexo) {
        this._sexo = _sexo;
    }

    public String get_fazenda() {
        return _fazenda;
    }

    public void set_fazenda(String _fazenda) {
        this._fazenda = _fazenda;
    }

    public String get_lote() {
        return _lote;
    }

    public void set_lote(String _lote) {
        this._lote = _lote;
    }

    public String get_local() {
        return _local;
    }

    public void set_local(String _local) {
        this._local = _local;
    }

    public String get_categoria() {
        return _categoria;
    }

    public void set_categoria(String _categoria) {
        this._categoria = _categoria;
    }

    public String get_motivo_aparte() {
        return _motivo_aparte;
    }

    public void set_motivo_aparte(String _motivo_aparte) {
        this._motivo_aparte = _motivo_aparte;
    }

    public String get_raca() {
        return _raca;
    }

    public void set_raca(String _raca) {
        this._raca = _raca;
    }

    public String get_status() {
        return _status;
    }

    public void set_status(String _status) {
        this._status = _status;
    }

    public String get_regime() {
        return _regime;
    }

    public void set_regime(String _regime) {
        this._regime = _regime;
    }

}
