/*
 * Mutable holder tying an int id to two int fields, _fg_vaca and _fg_touro, plus two strings,
 * _data_reg_cobertura and _cobertura_tipo. No setter validates or converts its input.
 */
package br.com.ralveria.acrmc.entidades;

public class Cobertura {

    /**
     * With the empty constructor both _fg_vaca and _fg_touro stay 0 until their setters run, so a
     * 0 here can mean the value was never set.
     */
    private int _id, _fg_vaca, _fg_touro;

    private String _data_reg_cobertura, _cobertura_tipo;

    public Cobertura() {
    }

    /**
     * Arguments come in field declaration order: id, _fg_vaca, _fg_touro, then the two strings.
     */
    public Cobertura(int _id, int _fg_vaca, int _fg_touro, String _data_reg_cobertura, String _cobertura_tipo) {
        this._id = _id;
        this._fg_vaca = _fg_vaca;
        this._fg_touro = _fg_touro;
        this._data_reg_cobertura = _data_reg_cobertura;
        this._cobertura_tipo = _cobertura_tipo;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int get_fg_vaca() {
        return _fg_vaca;
    }

    public void set_fg_vaca(int _fg_vaca) {
        this._fg_vaca = _fg_vaca;
    }

    public int get_fg_touro() {
        return _fg_touro;
    }

    public void set_fg_touro(int _fg_touro) {
        this._fg_touro = _fg_touro;
    }

    public String get_data_reg_cobertura() {
        return _data_reg_cobertura;
    }

    public void set_data_reg_cobertura(String _data_reg_cobertura) {
        this._data_reg_cobertura = _data_reg_cobertura;
    }

    public String get_cobertura_tipo() {
        return _cobertura_tipo;
    }

    public void set_cobertura_tipo(String _cobertura_tipo) {
        this._cobertura_tipo = _cobertura_tipo;
    }

}
