/*
 * Mutable holder of an int id, an int _fg_animal and two strings, _data and _apontamento. The
 * four-argument constructor fills every field in one call. The empty one leaves the ints at 0 and
 * the strings null, to be filled through the setters.
 */
package br.com.ralveria.acrmc.entidades;

public class Apontamento {

    private int _id, _fg_animal;

    private String _data, _apontamento;

    public Apontamento() {
    }

    public Apontamento(int _id, int _fg_animal, String _data, String _apontamento) {
        this._id = _id;
        this._fg_animal = _fg_animal;
        this._data = _data;
        this._apontamento = _apontamento;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int get_fg_animal() {
        return _fg_animal;
    }

    public void set_fg_animal(int _fg_animal) {
        this._fg_animal = _fg_animal;
    }

    public String get_data() {
        return _data;
    }

    public void set_data(String _data) {
        this._data = _data;
    }

    public String get_apontamento() {
        return _apontamento;
    }

    public void set_apontamento(String _apontamento) {
        this._apontamento = _apontamento;
    }

}
