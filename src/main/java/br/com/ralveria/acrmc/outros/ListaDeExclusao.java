/*
 * Keeps a newline-separated list of numeric tags in an editable box, mirrored to lista_tags.txt
 * under balancas_acores/arquivos/txt on external storage. On creation it loads that file. If
 * preferences hold a valid Bluetooth address, it starts a thread that every 300 ms has the UI
 * thread read the remote reader and append each all-digit tag, saving after each one. Menu items
 * open a confirmation dialog whose checkbox toggles its Yes button. Yes either clears the box, or
 * saves it and then deletes or releases in the database the animal for each listed tag. On destroy
 * it stops polling, disconnects and saves.
 */
package br.com.ralveria.acrmc.outros;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralveria.acrmc.R;
import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.bd.sql.AnimalSQL;
import br.com.ralveria.funcoes.bluetooth.DeviceRemoto;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class ListaDeExclusao extends Activity {

    /**
     * editLst holds the whole list, one tag per line, and is the source for every save; editTag
     * only shows the last tag read.
     */
    private EditText editLst, editTag;

    /**
     * Set by conectar and cleared by desconectar; the polling runnable checks it before each read.
     */
    private DeviceRemoto BT_Device;

    /**
     * Polling thread started by conectar; onDestroy interrupts it and drops the reference before
     * disconnecting.
     */
    private Thread trx;

    private static final String LogClasse = "ListaDeExclusao";

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Menu id stored by confirmaProsseguir and read later by the dialog's Yes handler, which runs
     * after that method has returned.
     */
    private Integer _id_menu_clicado;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.lista_de_exclusao);
        View cabecario = findViewById(R.id.incLSTEXC_Cabecario);
        TextView labeTitulo =
                (TextView) cabecario.findViewById(R.id.labeCME_Titulo);
        labeTitulo.setText(getResources().getString(R.string.strListaDeExclusao));

        editTag = (EditText) findViewById(R.id.editLSTEXC_TAG_Lido);
        editLst = (EditText) findViewById(R.id.editLSTEXC_TAGs);
        carregarLista();

        SharedPreferences settings = getSharedPreferences("terminal_acores", MODE_PRIVATE);
        String mac_leitor = settings.getString("mac_leitor", null);
        // checkBluetoothAddress returns false for null, so a missing preference leads to the toast
        // instead of reaching getRemoteDevice.
        if (BluetoothAdapter.checkBluetoothAddress(mac_leitor)) {
            conectar(mac_leitor);
        } else {
            Toast.makeText(getBaseContext(), "" + getResources().getText(R.string.strMAC_Leitor) + "?", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Reads line by line and re-adds "\n" after each line, so any non-empty input comes back
     * ending in a newline. For example, "123\r\n456" becomes "123\n456\n". Closing the reader also
     * closes the stream passed in.
     */
    private static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Fills editLst from the file only when both the directory and the file exist; otherwise the
     * box keeps its layout content. Read errors are logged, and the box is left as it was.
     */
    private void carregarLista() {

        File caminho_arquivo_txt =
                new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/balancas_acores/arquivos/txt");
        if (caminho_arquivo_txt.exists()) {
            String arquivo = caminho_arquivo_txt.toString() + "/lista_tags.txt";
            try {
                File myFile = new File(arquivo);
                if (myFile.exists()) {
                    FileInputStream fIn = new FileInputStream(myFile);
                    editLst.setText(convertStreamToString(fIn));
                    fIn.close();
                }
            } catch (Exception e) {
                Log.e(LogClasse,e.toString());
            }
        }

    }

    private void salvarLista() {

        File caminho_arquivo_txt =
                new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/balancas_acores/arquivos/txt");
        // mkdirs creates the whole path, so a save works even when carregarLista found no folder.
        if (!caminho_arquivo_txt.exists()) {
            caminho_arquivo_txt.mkdirs();
        }
        String arquivo = caminho_arquivo_txt.toString() + "/lista_tags.txt";
        try {
            File myFile = new File(arquivo.toString());
            myFile.createNewFile();
            // FileOutputStream truncates the file, so each save replaces it with exactly the box's
            // current text, written in the platform default charset.
            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter escritor = new OutputStreamWriter(fOut);
            escritor.append(editLst.getText());
            escritor.close();
            fOut.close();
        } catch (Exception e) {
            Log.e(LogClasse,e.toString());
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_lista_exclusao, menu);
        return true;
    }

    /**
     * Builds and shows the confirmation; the chosen action only runs later, from the Yes button.
     */
    private void confirmaProsseguir(Integer id_menu, final String titulo) {

        _id_menu_clicado = id_menu;

        final Dialog dialogo = new Dialog(ListaDeExclusao.this);
        dialogo.setContentView(R.layout.dialogo_sim_nao2);
        dialogo.setTitle(getResources().getText(R.string.strConfirmacao));

        TextView labe = (TextView) dialogo.findViewById(R.id.labeSN2_Aviso);
        labe.setText(titulo + "?");

        final CheckBox cbox = (CheckBox) dialogo.findViewById(R.id.ckboSN2_Confirma);
        // Each click on the checkbox sets the Yes button's enabled state to match whether the box
        // is now checked.
        cbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button btunSim = (Button) dialogo.findViewById(R.id.btunSN2_OP_Sim);
                if (cbox.isChecked()) {
                    btunSim.setEnabled(true);
                } else {
                    btunSim.setEnabled(false);
                }

            }
        });

        ((Button) dialogo.findViewById(R.id.btunSN2_OP_Sim)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String strSucesso = getResources().getString(R.string.strSucessoAoRealizarOProcAbaixo)+"\n";

                // Only these three menu ids do anything; any other id just closes the dialog.
                switch (_id_menu_clicado) {
                    case R.id.miteLST_EXC_ZerarListagem:
                        // Clears only the box; the file keeps the old list until the next
                        // salvarLista call, such as a new tag read or leaving the screen.
                        editLst.setText("");
                        Toast.makeText(getBaseContext(), strSucesso + titulo, Toast.LENGTH_LONG).show();
                        break;
                    case R.id.miteLST_EXC_Excluir_Listados:
                        excluirLiberarLista(true);
                        Toast.makeText(getBaseContext(), strSucesso + titulo, Toast.LENGTH_LONG).show();
                        break;
                    case R.id.miteLST_EXC_TAG_Liberar_Listados:
                        excluirLiberarLista(false);
                        Toast.makeText(getBaseContext(), strSucesso + titulo, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }

                dialogo.dismiss();

            }
        });

        ((Button) dialogo.findViewById(R.id.butnSN2_OP_Nao)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogo.dismiss();
            }
        });

        dialogo.show();

    }

    /**
     * Saves first so the file matches the screen, then reads it back line by line. Each line is
     * passed untrimmed as a tag to the database: the animal is deleted when excluir is true,
     * otherwise liberarTAGAnimal is called. Blank lines are passed too. It runs on the UI thread,
     * and the first exception ends the loop, leaving later lines unprocessed.
     */
    private void excluirLiberarLista(Boolean excluir) {

        salvarLista();

        File sdcard = Environment.getExternalStorageDirectory();
        File caminho_arquivo_txt =
                new File(sdcard.getAbsolutePath() + "/balancas_acores/arquivos/txt");
        if (caminho_arquivo_txt.exists()) {
            String arquivo = caminho_arquivo_txt.toString() + "/lista_tags.txt";
            try {
                File myFile = new File(arquivo);
                if (myFile.exists()) {
                    FileInputStream fIn = new FileInputStream(myFile);
                    BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                    String aDataRow = myReader.readLine();

                    MeuDBHandler dbHandler = new MeuDBHandler(getBaseContext(), null, null, 1);
                    AnimalSQL mAnimalSQL = new AnimalSQL();

                    while (aDataRow != null) {
                        Log.i(LogClasse, aDataRow);
                        if (excluir) {
                            // A result of 0 or less is only logged, and the loop goes on to the
                            // next line.
                            if (mAnimalSQL.excluirAnimalPorTAG(dbHandler, aDataRow) <= 0) {
                                Log.e(LogClasse, "Erro ao excluir");
                            }
                        } else {
                            mAnimalSQL.liberarTAGAnimal(dbHandler, aDataRow);
                        }
                        aDataRow = myReader.readLine();
                    }
                    fIn.close();
                    dbHandler.close();
                }
            } catch (Exception e) {
                Log.e(LogClasse,e.toString());
            }
        }

    }

    /**
     * Every menu item, whatever its id, is routed through the confirmation dialog.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        confirmaProsseguir(item.getItemId(), item.getTitle().toString());
        return true;
    }

    /**
     * The poller is stopped first, then the socket is closed, and last the list is saved so tags
     * read in this session are kept.
     */
    @Override
    protected void onDestroy() {

        if (trx != null) {
            trx.interrupt();
            trx = null;
        }
        desconectar();

        salvarLista();

        super.onDestroy();
    }

    private void conectar(String mac_leitor) {

        // getDefaultAdapter returns null on devices without Bluetooth. If it is absent or switched
        // off, no connection or polling starts and no message is shown.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if ((mBluetoothAdapter != null) && (mBluetoothAdapter.isEnabled())) {

            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac_leitor);
            if (device != null) {
                BT_Device = new DeviceRemoto(device);
                if (BT_Device != null) {
                    BT_Device.ConectarSocket();
                }


                // Consulta o leitor a cada 300 ms e acrescenta as TAGs numéricas lidas à lista
                trx = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // This thread only paces the 300 ms interval. Each socket read and
                            // view update happens inside runOnUiThread, on the UI thread.
                            while (!this.isInterrupted()) {
                                Thread.sleep(300);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if ((mBluetoothAdapter != null) && (BT_Device != null) &&
                                                (BT_Device.getHaConectividade())) {
                                            String tag = rx_leitor();
                                            // trim drops whitespace and control characters,
                                            // including zero bytes padding the buffer. For
                                            // example, a read of "0421\r" followed by zeros
                                            // becomes "0421" and is added, while "A12" fails
                                            // soTemNumero and is ignored.
                                            if ((tag != null) && tag.trim().length() > 0) {
                                                if (soTemNumero(tag.trim())) {

                                                    editTag.setText(tag.trim());
                                                    editLst.append(tag.trim());
                                                    editLst.append("\n");
                                                    // Saving on every accepted tag means the file holds
                                                    // each tag as soon as it is read, not only when the
                                                    // screen closes.
                                                    salvarLista();
                                                }
                                            }
                                        } else {
                                            // A Runnable has no interrupt method, so this call
                                            // resolves to the polling thread. A lost connection
                                            // therefore stops polling once the sleep or the loop
                                            // check sees the flag.
                                            interrupt();
                                            Toast.makeText(getBaseContext(),
                                                    getResources().getString(R.string.strLeitorSemConectividade), Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    }
                                });
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                };
                trx.start();
            }
        }
    }

    /**
     * Returns true only if every character is a digit; Character.isDigit also accepts non-ASCII
     * digits. An empty string returns true, which the caller rules out by checking length first.
     */
    private boolean soTemNumero(String s) {

        boolean todoValido = true;
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                todoValido = false;

                break;
            }
        }
        return todoValido;
    }

    /**
     * The adapter reference is cleared only when a device was set, and a second call does nothing.
     */
    private void desconectar() {
        if (BT_Device != null) {
            BT_Device.DesconectarSocket();
            BT_Device = null;
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter = null;
            }
        }
    }

    /**
     * RX's buffer is treated as empty when its first byte is zero, giving "". Otherwise the whole
     * buffer is decoded with the default charset, trailing bytes included, and the caller trims
     * the result.
     */
    private String rx_leitor() {

        if (BT_Device != null) {
            byte[] aux = BT_Device.RX();
            if (aux[0] != 0) {
                return new String(aux);
            }
        }
        return "";
    }
}
