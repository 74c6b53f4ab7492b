/*
 * Mutable holder of an int id and three strings, _data_abertura, _data_finalizacao and
 * _comentario, with getters and setters that store values as given.
 */
package br.com.ralveria.acrmc.entidades;

public class SessaoPesagem {

    private int _id;

    private String _data_abertura, _data_finalizacao, _comentario;

    public SessaoPesagem() {
    }

    /**
     * Takes arguments in field order. The dates are plain strings, so their format is whatever the
     * caller supplies and is not checked here.
     */
    public SessaoPesagem(int _id, String _data_abertura, String _data_finalizacao, String _comentario) {
        this._id = _id;
        this._data_abertura = _data_abertura;
        this._data_finalizacao = _data_finalizacao;
        this._comentario = _comentario;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String get_data_abertura() {
        return _data_abertura;
    }

    public void set_data_abertura(String _data_abertura) {
        this._data_abertura = _data_abertura;
    }

    public String get_data_finalizacao() {
        return _data_finalizacao;
    }

    public void set_data_finalizacao(String _data_finalizacao) {
        this._data_finalizacao = _data_finalizacao;
    }

    public String get_comentario() {
        return _comentario;
    }

    public void set_comentario(String _comentario) {
        this._comentario = _comentario;
    }



}
