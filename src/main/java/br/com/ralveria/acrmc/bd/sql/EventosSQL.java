/*
 * Stores notes against an animal in APONTAMENTOS_DIVERSOS, lists them within a date range together
 * with the animal's brinco, and deletes them by _id. The date is always the current date at insert
 * time, taken from RetornaUSDataCorrente, so it cannot be set by the caller.
 */
package br.com.ralveria.acrmc.bd.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.entidades.Evento;
import br.com.ralveria.funcoes.RepositorioFuncoes;

public class EventosSQL {
    /**
     * The note text is the object's codigo; returns the new _id, or -1 when insert fails.
     */
    public int incluir_evento(MeuDBHandler meuDBHandler, Evento obj){
        ContentValues dados = new ContentValues();

        dados.put("fg_animal",obj.get_fg_animal());
        dados.put("data", RepositorioFuncoes.RetornaUSDataCorrente());
        dados.put("apontamento",obj.get_codigo());

        SQLiteDatabase db = meuDBHandler.getWritableDatabase();
        int id = (int) db.insert("APONTAMENTOS_DIVERSOS", null, dados);
        return id;
    }

    public Cursor cursorEventos(MeuDBHandler meuDBHandler, String FiltroBrinco, String FiltroDataInicial, String FiltroDataFinal){
        String SQL;

        // Filter dates are converted to the stored form, and the BETWEEN includes both ends.
        String DataInicialFormatoUS = RepositorioFuncoes.RetornaUSData(FiltroDataInicial);
        String DataFinalFormatoUS = RepositorioFuncoes.RetornaUSData(FiltroDataFinal);

        // Select do registro
        SQL = "select a._id, strftime('%d/%m/%Y',a.data) as data, ";
        SQL += " a.apontamento, b.brinco from apontamentos_diversos a ";
        // The left join keeps notes whose animal row no longer exists, with a NULL brinco.
        SQL += "left join animais b on b.[_id] = a.[fg_animal] ";
        SQL += "where data between " + DatabaseUtils.sqlEscapeString(DataInicialFormatoUS.toString()) + " and " + DatabaseUtils.sqlEscapeString(DataFinalFormatoUS.toString()) + " ";

        // Unlike the other lists, only an empty string skips this filter; a filter of spaces is
        // kept and used as a prefix.
        if ((FiltroBrinco != null) && (FiltroBrinco.length() > 0)){
            SQL += " and (" + "brinco like " + DatabaseUtils.sqlEscapeString(FiltroBrinco.toString() + "%") + ")";
        }

        SQL += " order by a.data desc, b.brinco asc ";

        // Writes the full query to the info log on every call.
        Log.i("SSS", SQL);

        SQLiteDatabase db = meuDBHandler.getReadableDatabase();
        Cursor c = db.rawQuery(SQL, null);

        // An empty result is closed and returned as null.
        if (c.getCount() == 0)
        {
            c.close();
            return null;
        }

        return c;
    }

    /**
     * Returns the number of rows deleted, 0 when the _id does not exist.
     */
    public int excluirEvento(MeuDBHandler meuDBHandler, int ID)
    {
        String[] args = {Integer.toString(ID)};
        SQLiteDatabase db = meuDBHandler.getWritableDatabase();
        return db.delete("APONTAMENTOS_DIVERSOS", "_id=?", args);
    }
}
