/*
 * Records reproductive coverings that link a cow and a bull by animal _id, lists them within a
 * date range with both brincos, and deletes them by _id. The list uses the same column aliases as
 * cursorDiagnosticos, alias_coluna1 to alias_coluna4.
 */
package br.com.ralveria.acrmc.bd.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.entidades.Cobertura;
import br.com.ralveria.funcoes.RepositorioFuncoes;

public class CoberturasSQL {
    /**
     * Stores the dates in the form produced by RetornaUSData and returns the new _id, or -1 when
     * insert fails.
     */
    public int incluir_cobertura(MeuDBHandler meuDBHandler, Cobertura obj){
        ContentValues dados = new ContentValues();

        dados.put("fg_vaca",obj.get_fg_vaca());
        dados.put("fg_touro",obj.get_fg_touro());
        dados.put("data_reg_cobertura",RepositorioFuncoes.RetornaUSData(obj.get_data_reg_cobertura()));
        dados.put("cobertura_tipo",obj.get_cobertura_tipo());

        SQLiteDatabase db = meuDBHandler.getWritableDatabase();

        int id = (int) db.insert("EVENTO_REPROD_COBERTURAS", null, dados);
        return id;
    }

    /**
     * Both filter dates go through RetornaUSData so that they compare in the same form as the
     * stored column. The BETWEEN includes both end dates.
     */
    public Cursor cursorCoberturas(MeuDBHandler meuDBHandler, String FiltroBrinco, String FiltroDataInicial, String FiltroDataFinal){
        String SQL;

        String DataInicialFormatoUS = RepositorioFuncoes.RetornaUSData(FiltroDataInicial);
        String DataFinalFormatoUS = RepositorioFuncoes.RetornaUSData(FiltroDataFinal);

        // Select do registro
        SQL = "select a._id, strftime('%d/%m/%Y',a.data_reg_cobertura) as alias_coluna1, ";
        SQL += " b.brinco as alias_coluna2, c.brinco as alias_coluna3,  ";
        SQL += " a.cobertura_tipo alias_coluna4 ";
        SQL += "from evento_reprod_coberturas a ";
        // Left joins keep a covering even when its cow or bull row is gone or fg_touro is NULL,
        // and the missing brinco comes back as NULL.
        SQL += "left join animais b on b.[_id] = a.[fg_vaca] ";
        SQL += "left join animais c on c.[_id] = a.[fg_touro] ";
        SQL += "where data_reg_cobertura between " + DatabaseUtils.sqlEscapeString(DataInicialFormatoUS.toString()) + " and " + DatabaseUtils.sqlEscapeString(DataFinalFormatoUS.toString()) + " ";

        // The brinco filter matches the cow's brinco by prefix; a null or blank filter adds no
        // condition.
        if ( (FiltroBrinco != null) && (FiltroBrinco.toString().trim().length() > 0) ) {
            SQL += " and (" + "alias_coluna2 like " + DatabaseUtils.sqlEscapeString(FiltroBrinco.toString() + "%") + ")";
        }

        SQL += " order by a.data_reg_cobertura desc, b.brinco asc ";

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
    public int excluirCobertura(MeuDBHandler meuDBHandler, int id){
        String[] args = {Integer.toString(id)};
        SQLiteDatabase db = meuDBHandler.getWritableDatabase();
        return db.delete("EVENTO_REPROD_COBERTURAS", "_id=?", args);
    }
}
