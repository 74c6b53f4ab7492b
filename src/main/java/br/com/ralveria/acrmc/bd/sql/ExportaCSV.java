package br.com.ralveria.acrmc.bd.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.funcoes.Constantes;
import br.com.ralveria.funcoes.RepositorioFuncoes;

import java.io.File;
import java.io.FileWriter;

/**
 * Writes each table to its file in the csv folder, one line a row with the columns of the
 * Constantes *CSV list, ';'-separated, null as an empty field and no header: the layout that
 * ImportarCSV reads back.
 */
public class ExportaCSV {

    private static final String LogClasse = "ExportaCSV.class";

    private String dataInicial;
    private String dataFinal;

    // As datas chegam como dd/MM/yyyy e sao comparadas com as do banco, gravadas como yyyy-MM-dd
    public ExportaCSV(String dataInicial, String dataFinal, String email) {
        this.dataInicial = RepositorioFuncoes.RetornaUSData(dataInicial);
        this.dataFinal = RepositorioFuncoes.RetornaUSData(dataFinal);
        gravar("cabecario.txt", "Periodo: " + dataInicial + " a " + dataFinal + "\nE-mail: " + email + "\n");
    }

    public void exportaCadastrosAuxiliares(MeuDBHandler meuDBHandler) {
        exporta(meuDBHandler, "cadastros_auxiliares.csv", Constantes.cadastroAuxiliarCSV, "cadastros_auxiliares", null);
    }

    public void exportaAnimais(MeuDBHandler meuDBHandler) {
        exporta(meuDBHandler, "animais.csv", Constantes.animaisCamposCSV, "animais", null);
    }

    public void exportaPesagens(MeuDBHandler meuDBHandler) {
        exporta(meuDBHandler, "pesagens.csv", Constantes.pesagensCSV, "pesagens", "data");
    }

    public void exportaSessaoPesagens(MeuDBHandler meuDBHandler) {
        exporta(meuDBHandler, "sessao_pesagens.csv", Constantes.sessaoPesagensCSV, "sessao_pesagem", "data_abertura");
    }

    public void exportaApontamentos(MeuDBHandler meuDBHandler) {
        exporta(meuDBHandler, "apontamentos.csv", Constantes.apontamentosCSV, "apontamentos_diversos", "data");
    }

    public void exportaCoberturas(MeuDBHandler meuDBHandler) {
        exporta(meuDBHandler, "repro_coberturas.csv", Constantes.coberturasCSV, "evento_reprod_coberturas", "data_reg_cobertura");
    }

    public void exportaDiagnosticos(MeuDBHandler meuDBHandler) {
        exporta(meuDBHandler, "repro_diagnosticos.csv", Constantes.diagnosticosCSV, "evento_reprod_diagnosticos", "data_reg_diagnostico");
    }

    public void exportaPartos(MeuDBHandler meuDBHandler) {
        exporta(meuDBHandler, "repro_partos.csv", Constantes.partosCSV, "evento_reprod_partos", "data_reg_parto");
    }

    // Sem campoData a tabela sai inteira; com ele, so os registros do periodo
    private void exporta(MeuDBHandler meuDBHandler, String nomeArquivo, String campos, String tabela, String campoData) {
        String sql = "select " + campos + " from " + tabela;
        String[] args = null;
        if (campoData != null) {
            sql += " where " + campoData + " between ? and ?";
            args = new String[]{dataInicial, dataFinal};
        }
        sql += " order by _id";

        SQLiteDatabase db = meuDBHandler.getReadableDatabase();
        Cursor c = db.rawQuery(sql, args);
        String texto = linhas(c);
        c.close();
        db.close();

        // Grava mesmo vazio, para nao sobrar o arquivo de uma exportacao anterior
        gravar(nomeArquivo, texto);
    }

    // Uma linha por registro, a partir do primeiro; null vira campo vazio
    static String linhas(Cursor c) {
        StringBuilder texto = new StringBuilder();
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                if (i > 0) texto.append(";");
                if (!c.isNull(i)) texto.append(c.getString(i));
            }
            texto.append("\n");
        }
        return texto.toString();
    }

    // Devolve null se a gravacao falhar
    static File gravar(String nomeArquivo, String texto) {
        File diretorio = new File(Environment.getExternalStorageDirectory() + Constantes.dir_csv);
        diretorio.mkdirs();
        File arquivo = new File(diretorio, nomeArquivo);
        try {
            FileWriter escrita = new FileWriter(arquivo);
            escrita.write(texto);
            escrita.close();
        } catch (Exception e) {
            Log.e(LogClasse, e.toString());
            return null;
        }
        return arquivo;
    }
}
