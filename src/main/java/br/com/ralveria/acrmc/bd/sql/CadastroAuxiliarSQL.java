/*
 * Maintains CADASTROS_AUXILIARES, where each row is a code and description filed under a numeric
 * tabela value that groups the rows into separate lists. Rows are saved, listed per tabela ordered
 * by codigo, checked for duplicate codes, and deleted by _id. isFazendaZerada reports whether the
 * list with tabela 1 has no rows.
 */
package br.com.ralveria.acrmc.bd.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.entidades.CadastroAuxiliar;

public class CadastroAuxiliarSQL {
    /**
     * Log tag for constraint errors caught on update.
     */
    private static final String LogClasse = "CadastroAuxiliarSQL";
    /**
     * Returns the number of rows updated when the object has an _id above zero (0 when none
     * matches or a constraint fails). Otherwise it inserts and returns the new _id, or -1 when
     * insert fails.
     */
    public int incluir_ou_editarCadAuxiliar(MeuDBHandler meuDBHandler, CadastroAuxiliar obj)
    {
        int id_novo = 0;
        ContentValues dados = new ContentValues();
        dados.put("codigo",obj.get_codigo());
        dados.put("descricao", obj.get_descricao());
        dados.put("tabela", obj.get_tabela());

        SQLiteDatabase db = meuDBHandler.getWritableDatabase();

        if (obj.get_id() > 0){

            String[] args = {Integer.toString(obj.get_id())};
            try{
                id_novo = db.update("CADASTROS_AUXILIARES",dados,"_id=?",args);
            }
            catch (SQLiteConstraintException e){
                Log.e(LogClasse, e.toString());
            }

        }
        else{
            id_novo = (int) db.insert("CADASTROS_AUXILIARES", null, dados);
        }

        db.close();
        return id_novo;
    }

    /**
     * Returns _id, codigo and descricao for one tabela ordered by codigo, or null when that tabela
     * has no rows; callers close any cursor returned.
     */
    public Cursor cursorCadastroAuxiliar(MeuDBHandler meuDBHandler, int Filtro_Tabela)
    {
        String SQL;

        // Select do registro
        SQL = " select _id,codigo,descricao from ";
        SQL = SQL + " cadastros_auxiliares ";
        String where = "where tabela = " + Filtro_Tabela;
        SQL = SQL + where + " order by codigo ";

        SQLiteDatabase db = meuDBHandler.getReadableDatabase();
        Cursor c = db.rawQuery(SQL, null);

        if (c.getCount() == 0)
        {
            c.close();
            return null;
        }

        return c;
    }

    /**
     * True when no row exists with tabela 1, false as soon as at least one does.
     */
    public Boolean isFazendaZerada(MeuDBHandler meuDBHandler)
    {
        Boolean resp = false;
        String SQL;

        SQL = " select _id from ";
        SQL = SQL + " cadastros_auxiliares ";
        String where = "where tabela = " + 1;
        SQL = SQL + where;

        SQLiteDatabase db = meuDBHandler.getReadableDatabase();
        Cursor c = db.rawQuery(SQL, null);

        if (c.getCount() == 0)
        {
            resp = true;
        }
        c.close();
        db.close();
        return resp;
    }

    /**
     * Reports whether a code is already used in the given tabela. A null or empty code also
     * returns true without querying, so a caller that rejects existing codes rejects blank ones
     * too.
     */
    public Boolean isCodigoExiste(MeuDBHandler meuDBHandler, int Filtro_Tabela, String _codigo)
    {
        Boolean retorno = false;
        if((_codigo == null) || (_codigo.isEmpty())){
            retorno = true;
        }else{
            String SQL;

            // Select do registro
            SQL = " select _id from cadastros_auxiliares ";
            SQL = SQL + " where tabela = " + Filtro_Tabela;
            // The code is quoted with sqlEscapeString, while the int tabela is concatenated
            // directly.
            SQL = SQL + " and codigo = " + DatabaseUtils.sqlEscapeString(_codigo);

            SQLiteDatabase db = meuDBHandler.getReadableDatabase();
            Cursor c = db.rawQuery(SQL, null);
            if (c.getCount() != 0)
            {
                retorno = true;
            }
            c.close();
            db.close();
        }

        return retorno;
    }

    /**
     * Returns the number of rows deleted: 1 when the _id exists, otherwise 0.
     */
    public int excluirAuxiliar(MeuDBHandler meuDBHandler, int ID)
    {
        SQLiteDatabase db = meuDBHandler.getWritableDatabase();
        String[] args = {Integer.toString(ID)};
        return db.delete("CADASTROS_AUXILIARES", "_id=?", args);
    }
}
