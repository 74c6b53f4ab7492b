/*
 * Records, lists and deletes cattle weighings in the PESAGENS table, and computes daily weight
 * gain from them. Each method takes the caller's MeuDBHandler and opens its database itself. Dates
 * are stored as yyyy-MM-dd text from RetornaUSData or RetornaUSDataCorrente; pesoGPD relies on
 * that format both to parse them and to compare them as text. The list queries return null rather
 * than an empty cursor.
 */
package br.com.ralveria.acrmc.bd.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.entidades.Pesagem;
import br.com.ralveria.funcoes.RepositorioFuncoes;

import java.util.Date;

public class PesagemSQL {

    private static final String LogClasse = "PesagemSQL.class";

    /**
     * The stored date is always today's, from RetornaUSDataCorrente, never a date taken from
     * pesagem. Returns the new row id, or -1 if the insert fails.
     */
    public int incluir_pesagem(MeuDBHandler dh, Pesagem pesagem) {

        ContentValues values = new ContentValues();
        values.put("fg_sessao", pesagem.get_fg_sessao());
        values.put("fg_animal", pesagem.get_fg_animal());
        values.put("data", RepositorioFuncoes.RetornaUSDataCorrente());
        values.put("peso", pesagem.get_peso());
        values.put("regime", pesagem.get_regime());
        SQLiteDatabase db = dh.getWritableDatabase();

        // Example: animal 7 already has weighings in session 3 and is now weighed in session 5.
        // Its earlier rows are moved to session 1 first, so session 5 then holds only the new row
        // for that animal. Sessions 0 and 1 skip this step.
        if (pesagem.get_fg_sessao()>1) {
            //move as pesagens anteriores do animal para a sessão 1
            ContentValues vlist = new ContentValues();
            vlist.put("fg_sessao", 1);
            String[] args = {String.valueOf(pesagem.get_fg_animal())};
            db.update("PESAGENS", vlist, "fg_animal=?", args);

        }

        return (int)db.insert("PESAGENS", null, values);
    }

    /**
     * Filters the way the calving list does: data between the two converted dates inclusive,
     * newest first then by brinco, with an optional brinco prefix match. Returns null when nothing
     * matches; otherwise the caller closes the cursor.
     */
    public Cursor cursorPesagens(MeuDBHandler dh, String pesquisa, String dIni, String dFin) {

        String _dIni=RepositorioFuncoes.RetornaUSData(dIni);
        String _dFin=RepositorioFuncoes.RetornaUSData(dFin);

        String sql = "";
        //insere campos
        sql = sql + "select a._id, strftime('%d/%m/%Y',a.data) as data, ";
        sql = sql + " a.peso, b.brinco, a.regime from pesagens a ";
        sql = sql + " left join animais b on b.[_id] = a.[fg_animal] ";

        sql = sql + " where data between '"+_dIni.toString()+"' and '"+_dFin.toString()+"' ";
        String[] args = null;
        if (pesquisa!=null) {
            if (pesquisa.length()>0) {
                sql = sql + " and (brinco like ?)";
                args = new String[]{pesquisa.toString() + "%"};
            }
        }

        sql = sql + " order by a.data desc,b.brinco asc ";

        SQLiteDatabase db = dh.getReadableDatabase();

        Cursor sqlCursor = db.rawQuery(sql, args);

        if (sqlCursor.getCount()==0) {
            sqlCursor.close();
            return null;
        }

        return sqlCursor;

    }

    /**
     * Lists every weighing of one session, ordered by brinco, with no date filter; idSessao is an
     * int, so the appended SQL is always a plain number.
     */
    public Cursor cursorPesagens(MeuDBHandler dh, int idSessao) {

        String sql = "";
        //insere campos
        sql = sql + "select a._id, strftime('%d/%m/%Y',a.data) as data, ";
        sql = sql + " a.peso, b.brinco,a.regime from pesagens a ";
        sql = sql + " left join animais b on b.[_id] = a.[fg_animal] ";

        sql = sql + " where a.fg_sessao = "+idSessao;

        sql = sql + " order by b.brinco asc ";

        SQLiteDatabase db = dh.getReadableDatabase();

        Cursor sqlCursor = db.rawQuery(sql, null);

        if (sqlCursor.getCount()==0) {
            sqlCursor.close();
            return null;
        }

        return sqlCursor;

    }

    /**
     * Returns the same rows as the session list plus the animal's sexo and fg_animal. gpd, peso_a,
     * rend_a, rend_v and dpa are the literal 0 in every row, so any real values for them have to
     * be computed outside this query.
     */
    public Cursor cursorPesagensDetalhado(MeuDBHandler dh,  int idSessao) {

        String sql = "";
        //insere campos
        sql = sql +"select a._id, strftime('%d/%m/%Y',a.data) as data, ";
        sql = sql +" a.peso, b.brinco, b.sexo, ";
        sql = sql +" 0 as gpd, 0 as peso_a, 0 as rend_a, 0 as rend_v, 0 as dpa, ";
        sql = sql +"  a.fg_animal ";
        sql = sql +" from pesagens a ";
        sql = sql +" left join animais b on b.[_id] = a.[fg_animal] ";

        sql = sql +" where a.fg_sessao = "+idSessao;

        sql = sql + " order by b.brinco asc ";

        SQLiteDatabase db = dh.getReadableDatabase();

        Cursor sqlCursor = db.rawQuery(sql, null);

        if (sqlCursor.getCount()==0) {
            sqlCursor.close();
            return null;
        }

        return sqlCursor;

    }

    public int excluirPesagem(MeuDBHandler dh, int id) {

        SQLiteDatabase db = dh.getWritableDatabase();
        return db.delete("PESAGENS","_id=?",new String[]{String.valueOf(id)});

    }

    /**
     * Uses today's date as the reference.
     */
    public float pesoGPD(MeuDBHandler dh, int fg_animal, float peso) {
        return pesoGPD(dh,fg_animal,peso, null);
    }

    /**
     * Returns the average gain per day between the animal's latest earlier weighing and peso taken
     * at the reference date. Returns 0 when the animal has no weighing dated strictly before that
     * date. "Latest" means the highest _id among those rows, not the latest date.
     */
    public float pesoGPD(MeuDBHandler dh, int fg_animal, float peso, String dReferente) {

        Log.i(LogClasse, "pesoGPD(" + String.valueOf(peso) + ")");
        float peso_anterior;

        int dias=0;
        String _dataRef;
        if (dReferente==null) {
            _dataRef= RepositorioFuncoes.RetornaUSDataCorrente();
        } else {
            _dataRef= RepositorioFuncoes.RetornaUSData(dReferente);
        }

        SQLiteDatabase db = dh.getReadableDatabase();

        String sql = "select data,peso from pesagens ";
        sql = sql + " where fg_animal = " + String.valueOf(fg_animal);
        // Strict less-than on yyyy-MM-dd text leaves out weighings on the reference day itself,
        // including one just saved by incluir_pesagem for today.
        sql = sql + " and data <  '"+_dataRef+"'";

        sql = sql + " order by _id desc limit 1 ";

        Cursor c = db.rawQuery(sql, null);

        if (c.moveToFirst()){
            String dAnterior =  c.getString(0);
            peso_anterior = c.getFloat(1);
            c.close();

            Date d1 = RepositorioFuncoes.ConverteEmDate(dAnterior.toString(), "yyyy-MM-dd");
            Date d2 = RepositorioFuncoes.ConverteEmDate(_dataRef.toString(), "yyyy-MM-dd");


            dias = RepositorioFuncoes.diasDiff(d1,d2);

            if (d1!=d2) {
                // Example: a previous weight of 300.0 recorded 30 days before the reference and a
                // peso of 345.0 give (345.0 - 300.0) / 30 = 1.5 per day; a loss gives a negative
                // value.
                float gpd = (peso - peso_anterior) / (dias);
                return gpd;
            }
        }
        c.close();

        return 0;

    }

}
