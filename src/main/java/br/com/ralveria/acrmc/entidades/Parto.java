/*
 * Mutable holder of an int id, an int _fg_vaca and three strings: _data_reg_parto, _parto_tipo and
 * _sexo_cria. Values pass through getters and setters unchanged, with no checks between fields.
 */
package br.com.ralveria.acrmc.entidades;

public class Parto {

    private int _id, _fg_vaca;

    private String _data_reg_parto,
            _parto_tipo, _sexo_cria;

    public Parto() {
    }

    /**
     * Parameter order matches field order, so the two ints come before the three strings. The
     * empty constructor instead leaves the ints at 0 and the strings null.
     */
    public Parto(int _id, int _fg_vaca, String _data_reg_parto, String _parto_tipo, String _sexo_cria) {
        this._id = _id;
        this._fg_vaca = _fg_vaca;
        this._data_reg_parto = _data_reg_parto;
        this._parto_tipo = _parto_tipo;
        this._sexo_cria = _sexo_cria;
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

    public String get_data_reg_parto() {
        return _data_reg_parto;
    }

    public void set_data_reg_parto(String _data_reg_parto) {
        this._data_reg_parto = _data_reg_parto;
    }

    public String get_parto_tipo() {
        return _parto_tipo;
    }

    public void set_parto_tipo(String _parto_tipo) {
        this._parto_tipo = _parto_tipo;
    }

    public String get_sexo_cria() {
        return _sexo_cria;
    }

    public void set_sexo_cria(String _sexo_cria) {
        this._sexo_cria = _sexo_cria;
    }
}
