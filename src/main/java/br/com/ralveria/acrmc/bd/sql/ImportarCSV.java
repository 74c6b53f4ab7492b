/*
 * Restores the app's SQLite data from semicolon-separated files in the public Downloads folder.
 * importarDownloadCSV requires animais.csv to be there. It then opens one writable database and
 * one outer transaction, empties eight tables through zerarTabelas, and loads animais.csv plus
 * whichever of the other known files exist, each through its own importar method. Every import
 * method writes through the shared db field, reads one record per non-blank line, splits it on ';'
 * and inserts it with bound parameters inside a nested transaction that joins the outer one. The
 * db field is only set during importarDownloadCSV, so the private methods work only when called
 * from there.
 */
package br.com.ralveria.acrmc.bd.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Toast;

import br.com.ralveria.acrmc.R;
import br.com.ralveria.acrmc.bd.MeuDBHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ImportarCSV {

    private static final String LogClasse = "ImportarCSV.class";

    /**
     * Used to open MeuDBHandler, and to show the Toast and read its string resource when
     * animais.csv is missing.
     */
    private Context _context;

    // The restore's database, open while importarDownloadCSV runs
    private SQLiteDatabase db;


    /**
     * Only keeps the context; no database is opened until importarDownloadCSV runs.
     */
    public ImportarCSV( Context context) {

        this._context = context;

    }


    /**
     * Reports only whether the shared Downloads directory exists on external storage; it does not
     * check for animais.csv or any other restore file.
     */
    public boolean temDiretorioDownload() {

        File f = Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DOWNLOADS);

        boolean is_existe_diretorioDownload = false;
        if (f.exists ()) {
            is_existe_diretorioDownload = true;
        }

        return is_existe_diretorioDownload;

    }

    /**
     * If the Downloads directory does not exist it returns silently, and if animais.csv is missing
     * it only shows a long Toast and leaves the database untouched. An IOException, or a runtime
     * error from a malformed line, propagates only after the finally block has ended the outer
     * transaction without success and closed the handler, so the wipe is undone as well.
     */
    public void importarDownloadCSV() throws IOException {

        File f = Environment.getExternalStoragePublicDirectory (
                Environment.DIRECTORY_DOWNLOADS);

        if (f.exists ()) {

            // animais.csv is the one file that must be present; every other file is optional.
            File f2 = new File (f.getAbsolutePath () + "/animais.csv");
            if (f2.exists ()) {
                // The wipe and every import run in one transaction, so a failure leaves the old data
                MeuDBHandler dbHandler = new MeuDBHandler(this._context, null, null, 1);
                // Kept in the field so that zerarTabelas and each importar method write through
                // this same connection and transaction.
                db = dbHandler.getWritableDatabase();
                db.beginTransaction();
                try {
                    // Emptying the tables first means the restored rows replace the current rows
                    // rather than being added to them.
                    zerarTabelas ();
                    // Arquivos detectados para restaurar

                    this.importarAnimais (f.getAbsolutePath () + "/animais.csv");

                    f2 = new File (f.getAbsolutePath () + "/cadastros_auxiliares.csv");
                    if (f2.exists ()) {
                        this.importarCadastroAuxiliar (f.getAbsolutePath () + "/cadastros_auxiliares.csv");
                    }

                    // pesagens.csv is only looked at inside this branch, so a pesagens.csv without
                    // sessao_pesagens.csv is ignored.
                    f2 = new File (f.getAbsolutePath () + "/sessao_pesagens.csv");
                    if (f2.exists ()) {
                        this.importarSessaoPesagens (f.getAbsolutePath () + "/sessao_pesagens.csv");

                        f2 = new File (f.getAbsolutePath () + "/pesagens.csv");
                        if (f2.exists ()) {
                            this.importarPesagens (f.getAbsolutePath () + "/pesagens.csv");
                        }

                    }

                    f2 = new File (f.getAbsolutePath () + "/apontamentos.csv");
                    if (f2.exists ()) {
                        this.importarApontamentos (f.getAbsolutePath () + "/apontamentos.csv");
                    }

                    f2 = new File (f.getAbsolutePath () + "/repro_coberturas.csv");
                    if (f2.exists ()) {
                        this.importarCoberturas (f.getAbsolutePath () + "/repro_coberturas.csv");
                    }

                    f2 = new File (f.getAbsolutePath () + "/repro_diagnosticos.csv");
                    if (f2.exists ()) {
                        this.importarDiagnosticos (f.getAbsolutePath () + "/repro_diagnosticos.csv");
                    }

                    f2 = new File (f.getAbsolutePath () + "/repro_partos.csv");
                    if (f2.exists ()) {
                        this.importarPartos (f.getAbsolutePath () + "/repro_partos.csv");
                    }

                    // Reached only when every import finished without throwing; the nested
                    // transactions of zerarTabelas and the importers commit only together with
                    // this outer one.
                    db.setTransactionSuccessful();
                } finally {
                    // Ends the transaction before closing the handler; when an exception skipped
                    // setTransactionSuccessful, this rolls back the deletes and all inserts.
                    db.endTransaction();
                    dbHandler.close();
                }

            } else {
                Toast.makeText (_context, _context.getResources().getText(R.string.strSemArquivosRestaurar), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Each line needs at least 12 ';'-separated fields in column order, from _id to status, with
     * regime as an optional thirteenth; fields beyond that are ignored. A line with 11 fields
     * makes txt[11] throw ArrayIndexOutOfBoundsException, and the whole restore rolls back. The
     * _id values are inserted as read, so the fg_animal and fg_vaca values in the other files,
     * which the queries join against animais._id, still point at the same animals.
     */
    private void importarAnimais( String fileName ) throws IOException {

        FileReader leitura = new FileReader(fileName);

        BufferedReader entrada = new BufferedReader(leitura);

        StringBuilder exeSql;


        String sSqlInserir = "INSERT INTO " +
                "animais " +
                " (" +
                "_id," +
                "tag," +
                "brinco," +
                "data_nasc," +
                "sexo," +
                "fazenda," +
                "lote," +
                "local," +
                "categoria," +
                "motivo_aparte," +
                "raca," +
                "status," +
                "regime" +
                ") values(";

        String sLinha="";

        // Joins the outer transaction begun in importarDownloadCSV; an exception here skips
        // setTransactionSuccessful, which makes the outer transaction roll back too.
        db.beginTransaction();
        try {
            while ((sLinha = entrada.readLine()) != null) {

                // Each line gets a fresh builder holding the fixed INSERT prefix; only
                // placeholders and the closing parenthesis are appended, so the field values never
                // become part of the SQL text.
                exeSql = new StringBuilder(sSqlInserir);

                // Blank or whitespace-only lines, such as a trailing newline at the end of the
                // file, are skipped.
                if (!sLinha.trim().isEmpty()) {

                    // The limit -1 keeps trailing empty fields: "5;;A1;;;;;;;;;;" splits into 13
                    // entries instead of 3, and the length check below depends on that count.
                    String[] txt = sLinha.split(";", -1);
                    exeSql.append( "?,?,?,?,?,?,?,?,?,?,?,?,?");
                    exeSql.append( ");");

                    // an empty tag is restored as null; a 12-field line has no regime, restored empty
                    db.execSQL(exeSql.toString(), new Object[]{txt[0], txt[1].isEmpty() ? null : txt[1],
                            txt[2], txt[3], txt[4], txt[5], txt[6], txt[7], txt[8], txt[9], txt[10], txt[11],
                            txt.length == 12 ? "" : txt[12]});

                }

            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            entrada.close();
        }

    }

    /**
     * Runs in its own nested transaction inside the outer one. SQLite matches table names
     * case-insensitively, so "evento_reprod_partos" here is the same table that importarPartos
     * writes as EVENTO_REPROD_PARTOS.
     */
    private void zerarTabelas() {
        db.beginTransaction();
        try {
            db.execSQL("delete from " + "animais");
            db.execSQL("delete from " + "cadastros_auxiliares");
            db.execSQL("delete from " + "pesagens");
            db.execSQL("delete from " + "sessao_pesagem");
            db.execSQL("delete from " + "apontamentos_diversos");
            db.execSQL("delete from " + "evento_reprod_coberturas");
            db.execSQL("delete from " + "evento_reprod_diagnosticos");
            db.execSQL("delete from " + "evento_reprod_partos");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Each line needs at least four fields: _id, codigo, descricao and tabela. They are stored as
     * read, including empty strings. Fewer fields throw and roll back the restore; extra fields
     * are ignored.
     */
    private void importarCadastroAuxiliar( String fileName ) throws IOException {

        FileReader leitura = new FileReader(fileName);

        BufferedReader entrada = new BufferedReader(leitura);

        StringBuilder exeSql;


        String sSqlInserir = "INSERT INTO " +
                "cadastros_auxiliares " +
                " (" +
                "_id," +
                "codigo," +
                "descricao," +
                "tabela" +
                ") values(";

        String sLinha="";

        db.beginTransaction();
        try {
            while ((sLinha = entrada.readLine()) != null) {

                exeSql = new StringBuilder(sSqlInserir);

                if (!sLinha.trim().isEmpty()) {

                    String[] txt = sLinha.split(";", -1);
                    exeSql.append( "?,?,?,?");

                    exeSql.append( ");");

                    db.execSQL(exeSql.toString(), new Object[]{txt[0], txt[1], txt[2], txt[3]});

                }

            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            entrada.close();
        }

    }

    /**
     * Four fields per line go into sessao_pesagem. An empty data_finalizacao or comentario is
     * stored as NULL rather than an empty string, while _id and data_abertura are stored as read.
     */
    private void importarSessaoPesagens( String fileName ) throws IOException {

        FileReader leitura = new FileReader(fileName);

        BufferedReader entrada = new BufferedReader(leitura);

        StringBuilder exeSql;


        String sSqlInserir = "INSERT INTO " +
                "sessao_pesagem " +
                " (" +
                "_id," +
                "data_abertura," +
                "data_finalizacao," +
                "comentario" +
                ") values(";

        String sLinha="";

        db.beginTransaction();
        try {
            while ((sLinha = entrada.readLine()) != null) {

                exeSql = new StringBuilder(sSqlInserir);

                if (!sLinha.trim().isEmpty()) {

                    String[] txt = sLinha.split(";", -1);
                    exeSql.append( "?,?,?,?");

                    exeSql.append( ");");

                    db.execSQL(exeSql.toString(), new Object[]{txt[0], txt[1],
                            txt[2].isEmpty() ? null : txt[2], txt[3].isEmpty() ? null : txt[3]});

                }

            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            entrada.close();
        }

    }

    /**
     * The first five fields, _id, fg_animal, data, peso and fg_sessao, are required, and a line
     * with exactly five fields is accepted.
     */
    private void importarPesagens( String fileName ) throws IOException {

        FileReader leitura = new FileReader(fileName);

        BufferedReader entrada = new BufferedReader(leitura);

        StringBuilder exeSql;


        String sSqlInserir = "INSERT INTO " +
                "pesagens " +
                " (" +
                "_id," +
                "fg_animal," +
                "data," +
                "peso," +
                "fg_sessao," +
                "regime" +
                ") values(";

        String sLinha="";

        db.beginTransaction();
        try {
            while ((sLinha = entrada.readLine()) != null) {

                exeSql = new StringBuilder(sSqlInserir);

                if (!sLinha.trim().isEmpty()) {

                    String[] txt = sLinha.split(";", -1);
                    exeSql.append( "?,?,?,?,?,?");

                    exeSql.append( ");");

                    // a line without the regime field restores it empty
                    db.execSQL(exeSql.toString(), new Object[]{txt[0], txt[1], txt[2], txt[3], txt[4],
                            txt.length > 5 ? txt[5] : ""});

                }

            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            entrada.close();
        }

    }

    /**
     * Each line for apontamentos_diversos needs _id, fg_animal, data and apontamento, and all four
     * are stored as read.
     */
    private void importarApontamentos( String fileName ) throws IOException {

        FileReader leitura = new FileReader(fileName);

        BufferedReader entrada = new BufferedReader(leitura);

        StringBuilder exeSql;


        String sSqlInserir = "INSERT INTO " +
                "apontamentos_diversos " +
                " (" +
                "_id," +
                "fg_animal," +
                "data," +
                "apontamento" +
                ") values(";

        String sLinha="";

        db.beginTransaction();
        try {
            while ((sLinha = entrada.readLine()) != null) {

                exeSql = new StringBuilder(sSqlInserir);

                if (!sLinha.trim().isEmpty()) {

                    String[] txt = sLinha.split(";", -1);
                    exeSql.append( "?,?,?,?");


                    exeSql.append( ");");

                    db.execSQL(exeSql.toString(), new Object[]{txt[0], txt[1], txt[2], txt[3]});

                }

            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            entrada.close();
        }

    }

    /**
     * Five fields are required per line: _id, fg_vaca, fg_touro, data_reg_cobertura and
     * cobertura_tipo.
     */
    private void importarCoberturas( String fileName ) throws IOException {

        FileReader leitura = new FileReader(fileName);

        BufferedReader entrada = new BufferedReader(leitura);

        StringBuilder exeSql;


        String sSqlInserir = "INSERT INTO " +
                "EVENTO_REPROD_COBERTURAS " +
                " (" +
                "_id," +
                "fg_vaca," +
                "fg_touro," +
                "data_reg_cobertura," +
                "cobertura_tipo" +
                ") values(";

        String sLinha="";

        db.beginTransaction();
        try {
            while ((sLinha = entrada.readLine()) != null) {

                exeSql = new StringBuilder(sSqlInserir);

                if (!sLinha.trim().isEmpty()) {

                    String[] txt = sLinha.split(";", -1);
                    exeSql.append( "?,?,?,?,?");

                    exeSql.append( ");");

                    db.execSQL(exeSql.toString(), new Object[]{txt[0], txt[1], txt[2], txt[3], txt[4]});

                }

            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            entrada.close();
        }


    }

    /**
     * Four fields are required per line: _id, fg_vaca, data_reg_diagnostico and diagnostico_tipo.
     */
    private void importarDiagnosticos( String fileName ) throws IOException {

        FileReader leitura = new FileReader(fileName);

        BufferedReader entrada = new BufferedReader(leitura);

        StringBuilder exeSql;


        String sSqlInserir = "INSERT INTO " +
                "EVENTO_REPROD_DIAGNOSTICOS " +
                " (" +
                "_id," +
                "fg_vaca," +
                "data_reg_diagnostico," +
                "diagnostico_tipo" +
                ") values(";

        String sLinha="";

        db.beginTransaction();
        try {
            while ((sLinha = entrada.readLine()) != null) {

                exeSql = new StringBuilder(sSqlInserir);

                if (!sLinha.trim().isEmpty()) {

                    String[] txt = sLinha.split(";", -1);
                    exeSql.append( "?,?,?,?");

                    exeSql.append( ");");

                    db.execSQL(exeSql.toString(), new Object[]{txt[0], txt[1], txt[2], txt[3]});

                }

            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            entrada.close();
        }

    }

    /**
     * Five fields are required per line: _id, fg_vaca, data_reg_parto, parto_tipo and sexo_cria;
     * empty fields are kept as empty strings.
     */
    private void importarPartos( String fileName ) throws IOException {

        FileReader leitura = new FileReader(fileName);

        BufferedReader entrada = new BufferedReader(leitura);

        StringBuilder exeSql;


        String sSqlInserir = "INSERT INTO " +
                "EVENTO_REPROD_PARTOS " +
                " (" +
                "_id," +
                "fg_vaca," +
                "data_reg_parto," +
                "parto_tipo," +
                "sexo_cria" +
                ") values(";

        String sLinha="";

        db.beginTransaction();
        try {
            while ((sLinha = entrada.readLine()) != null) {

                exeSql = new StringBuilder(sSqlInserir);

                if (!sLinha.trim().isEmpty()) {

                    String[] txt = sLinha.split(";", -1);
                    exeSql.append( "?,?,?,?,?");

                    exeSql.append( ");");

                    db.execSQL(exeSql.toString(), new Object[]{txt[0], txt[1], txt[2], txt[3], txt[4]});

                }

            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            entrada.close();
        }

    }
}
