/*
 * Records pregnancy diagnoses for a cow by animal _id, lists them within a date range with the
 * cow's brinco, and deletes them by _id. The list uses the same aliases as cursorCoberturas so
 * that both can share one layout. Since a diagnosis has no bull, alias_coluna3 is filled with an
 * empty string.
 */
package br.com.ralveria.acrmc.bd.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.entidades.Diagnostico;
import br.com.ralveria.funcoes.RepositorioFuncoes;

public class DiagnosticoSQL {
    /**
     * Converts the diagnosis date with RetornaUSData and returns the new _id, or -1 when insert
     * fails.
     */
    public int incluir_diagnostico(MeuDBHandler meuDBHandler, Diagnostico obj){
        ContentValues dados = new ContentValues();
        dados.put("fg_vaca",obj.get_fg_vaca());
        dados.put("data_reg_diagnostico",RepositorioFuncoes.RetornaUSData(obj.get_data_reg_diagnostico()));
        dados.put("diagnostico_tipo",obj.get_diagnostico_tipo());

        SQLiteDatabase db = meuDBHandler.getWritableDatabase();

        int id = (int) db.insert("EVENTO_REPROD_DIAGNOSTICOS", null, dados);
        return id;
    }

    public Cursor cursorDiagnosticos(MeuDBHandler meuDBHandler, String FiltroBrinco, String FiltroDataInicial, String FiltroDataFinal){
        String SQL;

        // Filter dates are converted to the stored form, and the BETWEEN below includes both ends.
        String DataInicialFormatoUS = RepositorioFuncoes.RetornaUSData(FiltroDataInicial);
        String DataFinalFormatoUS = RepositorioFuncoes.RetornaUSData(FiltroDataFinal);

        // Select do registro
        SQL = "select a._id, strftime('%d/%m/%Y',a.data_reg_diagnostico) as alias_coluna1, ";
        // The constant '' keeps the fourth column present, matching the coverings list.
        SQL += " b.brinco as alias_coluna2, '' as alias_coluna3, a.diagnostico_tipo alias_coluna4 ";
        SQL += "from evento_reprod_diagnosticos a ";
        SQL += "left join animais b on b.[_id] = a.[fg_vaca] ";
        SQL += "where data_reg_diagnostico between " + DatabaseUtils.sqlEscapeString(DataInicialFormatoUS.toString()) + " and " + DatabaseUtils.sqlEscapeString(DataFinalFormatoUS.toString()) + " ";

        // A filter made only of spaces is trimmed to empty and ignored; otherwise the cow's brinco
        // is matched by prefix.
        if ((FiltroBrinco != null) && (FiltroBrinco.toString().trim().length() > 0)){
            SQL += " and (" + "alias_coluna2 like " + DatabaseUtils.sqlEscapeString(FiltroBrinco.toString() + "%") + ")";
        }

        SQL += " order by a.data_reg_diagnostico desc, b.brinco asc ";

        SQLiteDatabase db = meuDBHandler.getReadableDatabase();
        Cursor c = db.rawQuery(SQL, null);

        // An empty result is closed and returned as null, so callers check for null.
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
    public int excluirDiagnostico(MeuDBHandler meuDBHandler, int id){
        String[] args = {Integer.toString(id)};
        SQLiteDatabase db = meuDBHandler.getWritableDatabase();
        return db.delete("EVENTO_REPROD_DIAGNOSTICOS", "_id=?", args);
    }
}
