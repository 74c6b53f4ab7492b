/*
 * Inserts, lists and deletes calving records in EVENTO_REPROD_PARTOS through the MeuDBHandler the
 * caller passes in. Dates arrive in the app's input format and are converted with RetornaUSData
 * before they are stored or compared, and the list query formats them back as day/month/year.
 */
package br.com.ralveria.acrmc.bd.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.entidades.Parto;
import br.com.ralveria.funcoes.RepositorioFuncoes;

public class PartoSQL {
    /**
     * Returns the new row id as an int, or -1 if SQLite rejects the insert; _id is not set here,
     * so SQLite assigns it.
     */
    public int incluir_parto(MeuDBHandler dh, Parto parto) {

        ContentValues values = new ContentValues();
        values.put("fg_vaca", parto.get_fg_vaca());
        values.put("data_reg_parto", RepositorioFuncoes.RetornaUSData(parto.get_data_reg_parto()));
        values.put("parto_tipo", parto.get_parto_tipo());
        values.put("sexo_cria", parto.get_sexo_cria());
        SQLiteDatabase db = dh.getWritableDatabase();
        return (int )db.insert("EVENTO_REPROD_PARTOS", null, values);

    }

    /**
     * Lists calvings whose data_reg_parto lies between the two converted dates, inclusive, newest
     * first and then by brinco. Returns null instead of an empty cursor; a non-null cursor has to
     * be closed by the caller.
     */
    public Cursor cursorPartos(MeuDBHandler dh, String pesquisa, String dIni,String dFin) {


        String _dIni=RepositorioFuncoes.RetornaUSData(dIni);
        String _dFin=RepositorioFuncoes.RetornaUSData(dFin);

        String sql = "";
        //insere campos
        sql = sql +"select a._id, strftime('%d/%m/%Y',a.data_reg_parto) as alias_coluna1, ";
        sql = sql +" b.brinco as alias_coluna2, a.parto_tipo alias_coluna3, ";
        sql = sql +" a.sexo_cria as alias_coluna4 from evento_reprod_partos a ";

        // The left join keeps calvings whose cow row is missing, with a null brinco; such rows
        // drop out once pesquisa is given.
        sql = sql +" left join animais b on b.[_id] = a.[fg_vaca] ";

        sql = sql + " where data_reg_parto between '"+_dIni.toString()+"' and '"+_dFin.toString()+"' ";
        String[] args = null;
        if (pesquisa!=null) {
            if (pesquisa.length()>0) {
                // SQLite accepts the result alias in WHERE, and the trailing % makes the LIKE a
                // prefix match: "12" matches brinco "123" but not "512".
                sql = sql + " and (alias_coluna2 like ?)";
                args = new String[]{pesquisa.toString() + "%"};
            }
        }
        sql = sql + " order by a.data_reg_parto desc, b.brinco asc ";

        SQLiteDatabase db = dh.getReadableDatabase();

        Cursor sqlCursor = db.rawQuery(sql, args);

        if (sqlCursor.getCount()==0) {
            sqlCursor.close();
            return null;
        }

        return sqlCursor;

    }

    public int excluirPartos(MeuDBHandler dh, int id) {

        SQLiteDatabase db = dh.getWritableDatabase();
        // Returns the number of rows deleted, which is 0 when no row has that id.
        return db.delete("EVENTO_REPROD_PARTOS","_id=?",new String[]{String.valueOf(id)});

    }

}
