/*
 * Mutable holder of three ints (_id, _fg_sessao, _fg_animal), two strings (_data, _regime) and a
 * float _peso, each reached through a plain getter and setter.
 */
package br.com.ralveria.acrmc.entidades;

public class Pesagem {

    private int _id, _fg_sessao, _fg_animal;

    private String _data, _regime;

    /**
     * Kept as a float, about seven significant digits. No constructor is declared, so every field
     * starts at 0 or null and must be filled through the setters.
     */
    private float _peso;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int get_fg_sessao() {
        return _fg_sessao;
    }

    public void set_fg_sessao(int _fg_sessao) {
        this._fg_sessao = _fg_sessao;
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

    public float get_peso() {
        return _peso;
    }

    public void set_peso(float _peso) {
        this._peso = _peso;
    }

    public String get_regime() {
        return _regime;
    }

    public void set_regime(String _regime) {
        this._regime = _regime;
    }
}
