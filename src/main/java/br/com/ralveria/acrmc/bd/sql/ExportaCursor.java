package br.com.ralveria.acrmc.bd.sql;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import br.com.ralveria.acrmc.R;

import java.io.File;

/**
 * Writes a list's rows to a file in the csv folder and opens the share chooser with it.
 */
public class ExportaCursor {

    // Linha com os nomes das colunas, depois uma linha por registro
    public ExportaCursor(Cursor cursor, String nomeArquivo, Activity activity) {
        // As listas passam null quando nada foi encontrado
        if (cursor == null) {
            Toast.makeText(activity, activity.getResources().getText(R.string.strNenhumRegistroEncontrado), Toast.LENGTH_SHORT).show();
            return;
        }
        // O cursor continua em uso pela lista na tela: volta para a posicao em que estava
        int posicao = cursor.getPosition();
        String texto = TextUtils.join(";", cursor.getColumnNames()) + "\n" + ExportaCSV.linhas(cursor);
        cursor.moveToPosition(posicao);
        compartilhar(ExportaCSV.gravar(nomeArquivo, texto), activity);
    }

    // As posicoes null (cabecalhos da lista) ficam de fora
    public ExportaCursor(String[] linhas, String nomeArquivo, Activity activity) {
        StringBuilder texto = new StringBuilder();
        for (String linha : linhas) {
            if (linha != null) texto.append(linha).append("\n");
        }
        compartilhar(ExportaCSV.gravar(nomeArquivo, texto.toString()), activity);
    }

    private void compartilhar(File arquivo, Activity activity) {
        if (arquivo == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "br.com.ralveria.acrmc.provider", arquivo));
        intent.setType("text/csv");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getResources().getText(R.string.strSelecioneModoEnvio)));
    }
}
