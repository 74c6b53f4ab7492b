/*
 * Shows the main options menu for one farm and starts the other screens from it, forwarding the
 * farm code received in the launching intent. onCreate connects each menu button to a listener;
 * the weighing and exclusion-list options first ask for confirmation in a yes/no dialog. The
 * lifecycle methods handle Bluetooth: onStart asks the system to turn the adapter on when it is
 * off, onActivityResult enables or disables the two Bluetooth-related buttons based on the
 * adapter's state and records whether the app turned it on, and onDestroy turns it back off in
 * that case. Shared preferences drive two optional flows: a backup at start that exports tables to
 * CSV files and sends them through a chooser, and a first-run offer to restore data from
 * downloaded CSV files.
 */
package br.com.ralveria.acrmc;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.ralveria.acrmc.animal.AnimalInclusaoEdicaoExclusao;
import br.com.ralveria.acrmc.animal.AnimalPesquisa;
import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.bd.sql.ExportaCSV;
import br.com.ralveria.acrmc.bd.sql.ImportarCSV;
import br.com.ralveria.acrmc.cadastroauxiliar.ListaCadastrosAuxiliares;
import br.com.ralveria.acrmc.outros.ListaDeExclusao;
import br.com.ralveria.acrmc.peso.PesagemOnLine2;
import br.com.ralveria.acrmc.peso.PesagemOnLineBLE;
import br.com.ralveria.acrmc.peso.Pesquisa;
import br.com.ralveria.acrmc.peso.sessao.SessaoPesagemPesquisa;
import br.com.ralveria.acrmc.reprodutivo.ListaOpcoesReprodutivas;
import br.com.ralveria.funcoes.RepositorioFuncoes;
import br.com.ralveria.funcoes.Constantes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Opcoes extends Activity {

    private static final String LogClasse = "Opcoes.class";
    /**
     * Assigned during construction, so it always refers to this activity; dialogs and FileProvider
     * use it as their context.
     */
    private Context context = this;
    /**
     * Stays null until onCreate loads the "terminal_acores" file; the weighing listener and
     * uploadArquivos read it, so they rely on onCreate having run first.
     */
    private SharedPreferences preferences = null;
    /**
     * Kept as fields, unlike the other buttons, because onActivityResult changes their enabled
     * state after the Bluetooth request.
     */
    private Button butnOpcPesagem;
    private Button butnOpcPesPesagem;
    private Button butnOpcListaExclusao;
    /**
     * Set only in onActivityResult, from the adapter's state after the enable request; onDestroy
     * turns the adapter off only when this is true.
     */
    boolean bluetoothLigadoPorApp = false;
    /**
     * Comes from the "pfaz_cod" extra; when that extra is absent it stays null and is forwarded as
     * a null "pfaz" extra.
     */
    private String sFazendaCodigo;

    /**
     * Request code for the Bluetooth enable request.
     */
    private static final int mResult = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so the menu is not recreated on rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.opcoes);

        Bundle extras = getIntent().getExtras();

        // The launching intent must carry an extras bundle, because getString is called on it
        // directly; the title and farm code are only set when the farm code extra is present,
        // otherwise the layout's title text stays.
        if (extras.getString("pfaz_cod") != null) {
            ((TextView) findViewById(R.id.labeCRP_Titulo)).setText(extras.getString("pfaz_nome").toString());
            sFazendaCodigo = extras.getString("pfaz_cod").toString();
        }

        ((Button) findViewById(R.id.butnOP_IncAnimal)).setOnClickListener(onClickIncAnimal);
        ((Button) findViewById(R.id.butnOP_PesAnimal)).setOnClickListener(onClickPesAnimal);
        butnOpcPesagem = (Button) findViewById(R.id.butnOP_Pesagem);
        butnOpcPesagem.setOnClickListener(onClickPesagem);
        butnOpcPesPesagem = (Button) findViewById(R.id.butnOP_PesPesagem);
        // The same listener also serves the events search button below; it tells the two apart by
        // the clicked view's id.
        butnOpcPesPesagem.setOnClickListener(onClickPesPesagem);
        ((Button) findViewById(R.id.butnOP_CadAuxiliar)).setOnClickListener(onClickCadAuxiliar);
        ((Button) findViewById(R.id.butnOP_PesqEventos)).setOnClickListener(onClickPesPesagem);
        ((Button) findViewById(R.id.butnOP_EnviarDados)).setOnClickListener(onClickEnviarDados);
        ((Button) findViewById(R.id.butnOP_EventosReprodutivos)).setOnClickListener(onClickEventosReprodutivos);
        ((Button) findViewById(R.id.butnOP_ParametrosAplicativo)).setOnClickListener(onClickParamsAplic);
        ((Button) findViewById(R.id.butnOP_SessaPesagem)).setOnClickListener(onClickSessaoPesagem);
        butnOpcListaExclusao = (Button) findViewById(R.id.butnOP_ListaExclusaoLiberacao);
        butnOpcListaExclusao.setOnClickListener(onClickListaExclusao);
        ((Button) findViewById(R.id.butnOP_Sobre)).setOnClickListener(onClickSobre);

        // recuperando preferências do app
        preferences = getSharedPreferences("terminal_acores", Context.MODE_PRIVATE);

        // se app está configurado para realizar backup automático na inicialização
        if (preferences.getBoolean("copia_ao_iniciar", false))
            fazerBackup();
    }

    /**
     * Runs only when the "copia_ao_iniciar" preference is true; nothing is exported unless the
     * user answers yes.
     */
    private void fazerBackup() {
        final Dialog dialogo = new Dialog(context);
        dialogo.setContentView(R.layout.dialogo_sim_nao);
        dialogo.setTitle(getResources().getText(R.string.strConfirmacao));
        ((TextView) dialogo.findViewById(R.id.labeSN_Aviso)).setText(getResources().getText(R.string.strFazerBackup));

        ((Button) dialogo.findViewById(R.id.btunSN_OP_Sim)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogo.dismiss();
                // The range runs from 01/01/2000 to today, in the dd/MM/yyyy form ExportaCSV takes,
                // so all records up to the current date are exported.
                ExportaCSV exportaCSV = new ExportaCSV("01/01/2000", RepositorioFuncoes.retornaBRData(), "");
                // A single handler instance is shared by every export call that follows.
                MeuDBHandler meuDBHandler = new MeuDBHandler(getBaseContext(), null, null, 1);
                // The exports run one after another on the click thread, before uploadArquivos is
                // called, so the CSV files already exist when uploadArquivos checks for them.
                exportaCSV.exportaCadastrosAuxiliares(meuDBHandler);
                exportaCSV.exportaAnimais(meuDBHandler);
                exportaCSV.exportaPesagens(meuDBHandler);
                exportaCSV.exportaSessaoPesagens(meuDBHandler);
                exportaCSV.exportaApontamentos(meuDBHandler);
                exportaCSV.exportaCoberturas(meuDBHandler);
                exportaCSV.exportaDiagnosticos(meuDBHandler);
                exportaCSV.exportaPartos(meuDBHandler);
                // Starts the send chooser with whichever exported files are found on storage.
                uploadArquivos();
            }
        });

        ((Button) dialogo.findViewById(R.id.butnSN_OP_Nao)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogo.dismiss();
            }
        });
        dialogo.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the activity becomes visible, so the enable request is repeated
        // whenever the adapter is found off on return.
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();

        // A request is made only when the adapter is off; the user's answer comes back in
        // onActivityResult under mResult.
        if (!adaptador.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, mResult);
            // This is logged when the request is sent, before the user has accepted or refused it.
            Log.i(LogClasse, "BT ligado por app..");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == mResult) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // If the user refuses, the adapter stays off and both Bluetooth-dependent options are
            // disabled; if the user accepts, they are enabled.
            butnOpcPesagem.setEnabled(bluetoothAdapter.isEnabled());
            butnOpcListaExclusao.setEnabled(bluetoothAdapter.isEnabled());
            // True whenever the adapter is on when the result arrives, which marks it for turning
            // off in onDestroy.
            bluetoothLigadoPorApp = bluetoothAdapter.isEnabled();
        }
    }

    @Override
    protected void onDestroy() {
        // Only an adapter the app asked to enable is turned off, and only if it is still on.
        if (bluetoothLigadoPorApp) {
            BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
            if (adaptador.isEnabled())
                adaptador.disable();
        }
        super.onDestroy();
    }

    // OnClick
    // menu incluir animal
    private View.OnClickListener onClickIncAnimal = new View.OnClickListener() {
        public void onClick(View v) {
            Intent mIntent = new Intent(getBaseContext(), AnimalInclusaoEdicaoExclusao.class);

            mIntent.putExtra("ptitulo", getResources().getString(R.string.strIncluirAnimal));
            mIntent.putExtra("pfaz", sFazendaCodigo);
            startActivity(mIntent);
        }
    };
    // menu pesagem
    private View.OnClickListener onClickPesagem = new View.OnClickListener() {
        public void onClick(View v) {

            // Opcoes.this is used because inside the anonymous listener, this refers to the
            // listener, not the activity.
            final Dialog dialogo = new Dialog(Opcoes.this);
            dialogo.setContentView(R.layout.dialogo_sim_nao);
            dialogo.setTitle("Confirmação");
            ((TextView) dialogo.findViewById(R.id.labeSN_Aviso)).setText(getResources().getText(R.string.strConfirmaProsseguirConexaoPodera));
            ((Button) dialogo.findViewById(R.id.btunSN_OP_Sim)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogo.dismiss();
                    Intent intent;
                    // The scale model preference picks the weighing screen: an unset preference or
                    // "acr_heavy_duty" opens PesagemOnLine2, and any other value opens
                    // PesagemOnLineBLE.
                    if (preferences.getString("modelo_balanca", "acr_heavy_duty").equals("acr_heavy_duty"))
                        intent = new Intent(getBaseContext(), PesagemOnLine2.class);
                    else
                        intent = new Intent(getBaseContext(), PesagemOnLineBLE.class);
                    // Both weighing screens receive the same farm code extra.
                    intent.putExtra("pfaz", sFazendaCodigo);
                    startActivity(intent);
                }
            });
            ((Button) dialogo.findViewById(R.id.butnSN_OP_Nao)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogo.dismiss();
                }
            });
            dialogo.show();
        }
    };
    // pesquisa de pesagens ou de eventos, conforme o botão acionado
    private View.OnClickListener onClickPesPesagem = new View.OnClickListener() {
        public void onClick(View v) {
            // Both search buttons open the same search screen; only the "sender" extra differs.
            Intent intent = new Intent(getBaseContext(), Pesquisa.class);
            // The weighing search button sends its sender; every other button using this listener sends
            // the events search sender.
            if (v.getId() == R.id.butnOP_PesPesagem)
                intent.putExtra("sender", Constantes.iSenderPesquisarPesagem);
            else
                intent.putExtra("sender", Constantes.iSenderPesquisarEventos);
            startActivity(intent);
        }
    };
    // menu cadastro auxiliar
    private View.OnClickListener onClickCadAuxiliar = new View.OnClickListener() {
        public void onClick(View v) {
            // Opens the list of auxiliary registers without passing any extras.
            Intent mIntent = new Intent(getBaseContext(), ListaCadastrosAuxiliares.class);
            startActivity(mIntent);
        }
    };
    // menu pesquisa animal
    private View.OnClickListener onClickPesAnimal = new View.OnClickListener() {
        public void onClick(View v) {
            Intent mIntent = new Intent(getBaseContext(), AnimalPesquisa.class);
            startActivity(mIntent);
        }
    };
    // opção de enviar dados
    private View.OnClickListener onClickEnviarDados = new View.OnClickListener() {
        public void onClick(View v) {
            // Opens the data-sending search screen with no farm code.
            Intent mIntent = new Intent(getBaseContext(), EnviarDadosPesquisa.class);
            startActivity(mIntent);
        }
    };

    private View.OnClickListener onClickParamsAplic = new View.OnClickListener() {
        public void onClick(View v) {
            // Opens the app preferences screen, where values such as the scale model and email are
            // presumably kept.
            Intent mIntent = new Intent(getBaseContext(), PreferenciasAplicativo.class);
            startActivity(mIntent);
        }
    };

    private View.OnClickListener onClickEventosReprodutivos = new View.OnClickListener() {
        public void onClick(View v) {
            // Opens the list of reproductive options.
            Intent mIntent = new Intent(getBaseContext(), ListaOpcoesReprodutivas.class);
            startActivity(mIntent);
        }
    };
    private View.OnClickListener onClickSessaoPesagem = new View.OnClickListener() {
        public void onClick(View v) {
            // Opens the weighing session search with no extras.
            Intent intent = new Intent(getBaseContext(), SessaoPesagemPesquisa.class);

            startActivity(intent);
        }
    };

    /**
     * Shows the same connection confirmation text as the weighing option before opening the
     * exclusion list.
     */
    private View.OnClickListener onClickListaExclusao = new View.OnClickListener() {
        public void onClick(View v) {

            final Dialog dialogo = new Dialog(Opcoes.this);
            dialogo.setContentView(R.layout.dialogo_sim_nao);
            dialogo.setTitle("Confirmação");
            ((TextView) dialogo.findViewById(R.id.labeSN_Aviso)).setText(getResources().getText(R.string.strConfirmaProsseguirConexaoPodera));
            ((Button) dialogo.findViewById(R.id.btunSN_OP_Sim)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogo.dismiss();
                    Intent intent = new Intent(getBaseContext(), ListaDeExclusao.class);
                    startActivity(intent);
                }
            });
            ((Button) dialogo.findViewById(R.id.butnSN_OP_Nao)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogo.dismiss();
                }
            });
            dialogo.show();
        }
    };
    private View.OnClickListener onClickSobre = new View.OnClickListener() {
        public void onClick(View v) {
            // Opens the about screen.
            Intent mIntent = new Intent(getBaseContext(), Sobre.class);
            startActivity(mIntent);
        }
    };

    // na primeira execução, oferece restaurar os dados a partir do download
    @Override
    protected void onResume() {
        // Reads the same preferences file as onCreate, so both use the same "firstrun" flag.
        super.onResume();
        //recuperando preferências compartilhadas
        SharedPreferences wmbPreference = getSharedPreferences("terminal_acores", Context.MODE_PRIVATE);
        // A missing key counts as a first run because of the true default.
        boolean isFirstRun = wmbPreference.getBoolean("firstrun", true);

        if (isFirstRun) {
            // The flag is written with commit before the dialog is shown, so the restore offer
            // appears only once, even if the user leaves without answering.
            wmbPreference.edit().putBoolean("firstrun", false).commit();

            final Dialog dialogo = new Dialog(context);
            dialogo.setContentView(R.layout.dialogo_sim_nao);
            dialogo.setTitle(getResources().getText(R.string.strConfirmacao));
            ((TextView) dialogo.findViewById(R.id.labeSN_Aviso)).setText(getResources().getText(R.string.strDesejaRestaurar));
            ((Button) dialogo.findViewById(R.id.btunSN_OP_Sim)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ImportarCSV importarCSV = new ImportarCSV(getBaseContext());
                    // When there is no download directory, the import is skipped but the restart
                    // message is still shown.
                    if (importarCSV.temDiretorioDownload()) {
                        try {
                            // On failure the dialog is closed, an error notice is shown without
                            // closing the app, and the return skips the restart message.
                            importarCSV.importarDownloadCSV();
                        } catch (IOException | RuntimeException e) {
                            // A failed import keeps the old data; the user is told and the app
                            // stays open.
                            e.printStackTrace();
                            dialogo.dismiss();
                            exibirMensagem(getResources().getText(R.string.strErroAoRestaurar).toString(), false);
                            return;
                        }
                    }
                    // Reached after a successful import or when there was nothing to import;
                    // passing true closes the app once the user taps OK.
                    dialogo.dismiss();
                    String mensagem = getResources().getText(R.string.strReiniciar).toString();
                    exibirMensagem(mensagem, true);
                }
            });

            ((Button) dialogo.findViewById(R.id.butnSN_OP_Nao)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogo.dismiss();
                    // Declining only shows the initial notice, and the app stays open.
                    String mensagem = getResources().getText(R.string.strAvisoInicial).toString();
                    exibirMensagem(mensagem, false);
                }
            });
            dialogo.show();
        }
    }

    // exibe a mensagem e fecha o app se o usuário clicar em ok
    private void exibirMensagem(String mensagem, final Boolean sair) {
        // Shows a single-button dialog; with sair true, tapping OK sends the task to the
        // background and finishes the activity, and otherwise the dialog just closes.
        final Dialog dialogo = new Dialog(context);
        dialogo.setContentView(R.layout.dialog_ok);
        dialogo.setTitle(getResources().getText(R.string.strAviso2));
        ((TextView) dialogo.findViewById(R.id.labeDOK_Aviso)).setText(mensagem);
        ((Button) dialogo.findViewById(R.id.btunDOK_OK)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogo.dismiss();
                // se solicitado o encerramento do app
                if (sair) {
                    // The task is moved to the background before finishing, so the user leaves the
                    // app instead of returning to an earlier screen.
                    moveTaskToBack(true);
                    finish();
                }
            }
        });
        dialogo.show();
    }

    private void uploadArquivos() {
        // The recipient comes from the "email" preference, with a built-in default when the
        // preference is unset.
        String emailRecipiente = preferences.getString("email", "correio@exemplo.com.br");
        String emailSubject = "ACR Manejo Control";
        String emailText = getResources().getString(R.string.strArquivosEmAnexo);
        // ACTION_SEND_MULTIPLE is used because several files are attached through the EXTRA_STREAM
        // list below.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailRecipiente});
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, emailText);
        // Every attachment lives under /balancas_acores/arquivos/csv/ on external storage, the
        // same path checked for each file below.
        File dirExterno = Environment.getExternalStorageDirectory();
        ArrayList<Uri> arquivos = new ArrayList<>();

        // adicionando arquivo de cadastro auxiliar
        String fileName = dirExterno.getAbsolutePath() + "/balancas_acores/arquivos/csv/cadastros_auxiliares.csv";
        File arq = new File(fileName);
        // Only files that exist are attached and missing ones are skipped; if none exist, the list
        // is empty and the chooser still opens.
        if (arq.exists()) {
            // The file is shared as a content URI from the app's FileProvider authority; this and
            // context are the same activity here.
            Uri uri = FileProvider.getUriForFile(this, "br.com.ralveria.acrmc.provider", arq);
            arquivos.add(uri);
        }
        // adicionando arquivo de animais
        fileName = dirExterno.getAbsolutePath() + "/balancas_acores/arquivos/csv/animais.csv";
        // Checked the same way as the auxiliary registers file.
        arq = new File(fileName);
        if (arq.exists()) {
            Uri uri = FileProvider.getUriForFile(context, "br.com.ralveria.acrmc.provider", arq);
            arquivos.add(uri);
        }
        // adicionando arquivo de pesagens
        fileName = dirExterno.getAbsolutePath() + "/balancas_acores/arquivos/csv/pesagens.csv";
        // Weighings file, added only if present.
        arq = new File(fileName);
        if (arq.exists()) {
            Uri uri = FileProvider.getUriForFile(context, "br.com.ralveria.acrmc.provider", arq);
            arquivos.add(uri);
        }
        // adicionando arquivo de apontamentos
        fileName = dirExterno.getAbsolutePath() + "/balancas_acores/arquivos/csv/apontamentos.csv";
        // Notes file, added only if present.
        arq = new File(fileName);
        if (arq.exists()) {
            Uri uri = FileProvider.getUriForFile(context, "br.com.ralveria.acrmc.provider", arq);
            arquivos.add(uri);
        }
        // adicionando arquivo de coberturas
        fileName = dirExterno.getAbsolutePath() + "/balancas_acores/arquivos/csv/repro_coberturas.csv";
        // The three reproductive files use the "repro_" prefix.
        arq = new File(fileName);
        if (arq.exists()) {
            Uri uri = FileProvider.getUriForFile(context, "br.com.ralveria.acrmc.provider", arq);
            arquivos.add(uri);
        }
        // adicionando arquivo de diagnosticos
        fileName = dirExterno.getAbsolutePath() + "/balancas_acores/arquivos/csv/repro_diagnosticos.csv";
        arq = new File(fileName);
        if (arq.exists()) {
            Uri uri = FileProvider.getUriForFile(context, "br.com.ralveria.acrmc.provider", arq);
            arquivos.add(uri);
        }
        // adicionando arquivo de partos
        fileName = dirExterno.getAbsolutePath() + "/balancas_acores/arquivos/csv/repro_partos.csv";
        arq = new File(fileName);
        if (arq.exists()) {
            Uri uri = FileProvider.getUriForFile(context, "br.com.ralveria.acrmc.provider", arq);
            arquivos.add(uri);
        }
        // adicionando arquivo de sessão de pesagem
        fileName = dirExterno.getAbsolutePath() + "/balancas_acores/arquivos/csv/sessao_pesagens.csv";
        // The weighing session file is added last, so the attachment order differs from the export
        // order in fazerBackup.
        arq = new File(fileName);
        if (arq.exists()) {
            Uri uri = FileProvider.getUriForFile(context, "br.com.ralveria.acrmc.provider", arq);
            arquivos.add(uri);
        }

        // The list is attached even when empty.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arquivos);
        // The MIME type is set to text/html although the attachments are CSV files.
        intent.setType("text/html");
        // Wrapping the intent in a chooser lets the user pick the sending app, using the
        // strSelecioneModoEnvio title.
        startActivity(Intent.createChooser(intent, getResources().getText(R.string.strSelecioneModoEnvio)));
    }
}
