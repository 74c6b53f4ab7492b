/*
 * Mutable holder of an int id, two strings (_codigo and _descricao) and an int _tabela, with
 * getters and setters that store values unchanged.
 */
package br.com.ralveria.acrmc.entidades;

public class CadastroAuxiliar {

    private int _id, _tabela;

    private String _codigo, _descricao;

    public CadastroAuxiliar() {
    }

    /**
     * The parameters run id, _codigo, _descricao, then _tabela, which differs from the field
     * declaration order, so positional calls must follow this list.
     */
    public CadastroAuxiliar(int _id, String _codigo, String _descricao, int _tabela) {
        this._id = _id;
        this._codigo = _codigo;
        this._descricao = _descricao;
        this._tabela = _tabela;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String get_codigo() {
        return _codigo;
    }

    public void set_codigo(String _codigo) {
        this._codigo = _codigo;
    }

    public String get_descricao() {
        return _descricao;
    }

    public void set_descricao(String _descricao) {
        this._descricao = _descricao;
    }

    public int get_tabela() {
        return _tabela;
    }

    public void set_tabela(int _tabela) {
        this._tabela = _tabela;
    }
}
