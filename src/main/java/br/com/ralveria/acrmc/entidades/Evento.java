/*
 * Mutable holder of an int id, an int _fg_animal and two strings, _data and _codigo. The full
 * constructor sets all four at once, and the getters and setters store and return values without
 * any conversion.
 */
package br.com.ralveria.acrmc.entidades;

public class Evento {

    private int _id, _fg_animal;

    private String _data, _codigo;

    public Evento() {
    }

    public Evento(int _id, int _fg_animal, String _data, String _codigo) {
        this._id = _id;
        this._fg_animal = _fg_animal;
        this._data = _data;
        this._codigo = _codigo;
    }

    public String get_codigo() {
        return this._codigo;
    }

    public String get_data() {
        return this._data;
    }

    public int get_fg_animal() {
        return this._fg_animal;
    }

    public int get_id() {
        return this._id;
    }

    public void set_codigo(String _codigo) {
        this._codigo = _codigo;
    }

    public void set_data(String _data) {
        this._data = _data;
    }

    public void set_fg_animal(int _fg_animal) {
        this._fg_animal = _fg_animal;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

}
