/*
 * Mutable holder of an int id, an int _fg_vaca and two strings, _data_reg_diagnostico and
 * _diagnostico_tipo, passed through getters and setters unchanged.
 */
package br.com.ralveria.acrmc.entidades;

public class Diagnostico {

    private int _id, _fg_vaca;

    private String _data_reg_diagnostico, _diagnostico_tipo;

    public Diagnostico() {
    }

    /**
     * Fills every field in one call; with the empty constructor instead, the ints start at 0 and
     * the strings at null until set.
     */
    public Diagnostico(int _id, int _fg_vaca, String _data_reg_diagnostico, String _diagnostico_tipo) {
        this._id = _id;
        this._fg_vaca = _fg_vaca;
        this._data_reg_diagnostico = _data_reg_diagnostico;
        this._diagnostico_tipo = _diagnostico_tipo;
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

    public String get_data_reg_diagnostico() {
        return _data_reg_diagnostico;
    }

    public void set_data_reg_diagnostico(String _data_reg_diagnostico) {
        this._data_reg_diagnostico = _data_reg_diagnostico;
    }

    public String get_diagnostico_tipo() {
        return _diagnostico_tipo;
    }

    public void set_diagnostico_tipo(String _diagnostico_tipo) {
        this._diagnostico_tipo = _diagnostico_tipo;
    }

}
