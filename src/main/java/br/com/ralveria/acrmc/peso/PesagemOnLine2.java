/*
 * Runs a live cattle weighing screen. It binds to a Bluetooth service and polls it from a
 * background thread for the scale weight, the stability status and electronic tag reads, then
 * passes those values to a main-thread Handler that updates the display. When the operator saves a
 * stable weight, the screen looks up or creates the animal, inserts a weighing record, updates
 * running statistics kept in a private file and stores any pending event codes. A popup menu opens
 * reproductive screens, session selection, tag assignment, deletion of the last weight and the
 * statistics dialog. Preferences read in onCreate set the identification mode, so they must load
 * before the views and listeners are set up.
 */
package br.com.ralveria.acrmc.peso;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralveria.acrmc.R;
import br.com.ralveria.acrmc.animal.AnimalInclusaoEdicaoExclusao;
import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.bd.sql.AnimalSQL;
import br.com.ralveria.acrmc.bd.sql.EventosSQL;
import br.com.ralveria.acrmc.bd.sql.PesagemSQL;
import br.com.ralveria.acrmc.cadastroauxiliar.CadastroAuxiliarResultado;
import br.com.ralveria.acrmc.entidades.Evento;
import br.com.ralveria.acrmc.entidades.Pesagem;
import br.com.ralveria.acrmc.peso.sessao.SessaoPesagemPesquisaResultado;
import br.com.ralveria.acrmc.reprodutivo.CoberturaInclusaoExclusao;
import br.com.ralveria.acrmc.reprodutivo.DiagnosticoInclusaoExclusao;
import br.com.ralveria.acrmc.reprodutivo.PartoInclusaoExclusao;
import br.com.ralveria.funcoes.RepositorioFuncoes;
import br.com.ralveria.funcoes.Constantes;
import br.com.ralveria.funcoes.bluetooth.BindBT;
import br.com.ralveria.funcoes.bluetooth.InterfaceComServico;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class PesagemOnLine2 extends Activity implements ServiceConnection {
    private static final String LogClasse="PesagemOnLine2.class";
    /**
     * Request codes that let onActivityResult tell an event-code pick apart from a
     * weighing-session pick.
     */
    private static final int mRequestCodeApontamento = 1;
    private static final int mRequistCodeSessaoPesagem = 2;
    private ImageButton butnMenu;
    private EditText editTAG_Brinco;
    private LinearLayout layoutFundo;
    private TextView labePeso;
    private TextView labePesoArrobas;
    private TextView labeApontamentos;
    private TextView labe_PesoIndicaDescont;
    private TextView labe_DosagemIndica;
    /**
     * Set only by the Handler from the service's status messages. The save button accepts a weight
     * only when this equals "E".
     */
    private String sStatus;
    /**
     * Id of the chosen weighing session. onCreate and the save button treat the value 1 as no
     * session chosen, and onActivityResult replaces it with the id returned by the session picker.
     */
    private int ifg_sessao_pesagem=1;
    private String sSessao_Pesagem_Nome="";
    private String sAvisos;
    /**
     * The same connection object is passed to bindService in AbrirCanais and to unbindService in
     * onDestroy, so both calls refer to one binding.
     */
    final ServiceConnection conexao_com_bind=this;
    /**
     * Set only after the bind completes in onServiceConnected and cleared on disconnect, which is
     * why callers test it for null before use.
     */
    private volatile InterfaceComServico interface_com_servico;
    /**
     * Whether bindService succeeded in AbrirCanais, so onDestroy knows there is a binding to undo.
     */
    private boolean bVinculado=false;
    private String sFazenda=null;
    /**
     * Identification mode from preferences: "brinco" looks animals up by visual ear tag, "none"
     * weighs without identification, and any other value is treated as electronic tag mode.
     */
    private String id_modo;
    private boolean bTag=false;
    private String sMAC_Indicador=null;
    private String sMAC_Leitor=null;
    /**
     * Set by onDestroy so the monitor thread's loop ends.
     */
    private volatile boolean bSaindo=false;
    /**
     * Record id returned by the last successful insert; 0 means there is nothing for the delete
     * menu item to remove.
     */
    private int iUltimoPeso=0;
    private float rDosagemVermifugo=0.00f;
    /**
     * Persisted to estatisticas.txt as five lines in this same index order.
     */
    private float[] vEstatisticas={0,0,0,0,0}; // [0]=menor [1]=maior [2]=media [3]=total [4]=qtd
    /**
     * Event codes picked through the event screen, kept without duplicates. Gravar stores them for
     * every weighing until the operator clears them from the menu.
     */
    private ArrayList<String> vetor_eventos = new ArrayList<String>();

    private boolean bExibeGPD=false;
    /**
     * Filled by Gravar when GPD display is enabled, and shown in the statistics dialog.
     */
    private float rGPDUltimoAnimal=0.00f;
    /**
     * When true, a session must be chosen before the save button will record a weight.
     */
    private boolean bSessaoPesagem=false;
    /**
     * Percentage applied to the arroba figure for the discounted display. The preference default
     * of 100 leaves the value unchanged.
     */
    private float rRedimentoCarcaca=0.00f;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ocultando a barra de status
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must run before setContentView, or the framework rejects the title
        // removal.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.pesagem_online2);
        // The "pfaz" extra must be present. It is later passed to anonymous-animal creation and to
        // the registration screen.
        this.sFazenda= this.getIntent().getExtras().getString("pfaz").toString();
        this.layoutFundo=(LinearLayout) findViewById(R.id.layoPO2_AreaDisplay);

        // Order matters: preferences set id_modo, which ImplementaCliques and AjustaFont read.
        // AjustaFont also binds the label fields that the monitor thread's Handler writes to, so
        // it must run before MonitorarServico.
        CarregaPreferencias();
        ImplementaCliques();
        AjustaFont();

        // With a malformed or missing indicator MAC, the service is never bound, no polling thread
        // starts and saved statistics are not loaded; only a warning is shown.
        if (BluetoothAdapter.checkBluetoothAddress(sMAC_Indicador)) {
            AbrirCanais();
            MonitorarServico();
            carregarEstatisticas();
        } else
            Toast.makeText(this.getBaseContext(), this.getResources().getText(R.string.strMACIndicadorInvalidoEstaEmBranco),Toast.LENGTH_LONG).show();

        // Session mode is on but no session has been picked yet (id still 1), so the operator is
        // told to choose one from the menu.
        if (bSessaoPesagem && this.ifg_sessao_pesagem == 1)
            Toast.makeText(this.getBaseContext(), this.getResources().getText(R.string.strSelecioneUmaSessaoPesagemMenuAP),Toast.LENGTH_LONG).show();

    }

    /**
     * Wires the six toolbar buttons. Status, tare and reweigh talk to the service, edit and menu
     * open other screens, and button 06 validates the reading and calls Gravar.
     */
    private void ImplementaCliques() {
        // ***********
        ImageButton butnPO2_Botao01 = (ImageButton) this.findViewById(R.id.butnPO2_Botao01);
        butnPO2_Botao01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both statuses start as disconnected and change only when the service is bound
                // and reports that device as connected.
                String strStatus_Indicador= getResources().getString(R.string.strDesconectado);
                String strStatus_Leitor= getResources().getString(R.string.strDesconectado);

                if (interface_com_servico != null) {
                    if (interface_com_servico.isIndicador() == true) {
                        strStatus_Indicador= getResources().getString(R.string.strConectado);
                    }
                }

                if (interface_com_servico != null) {
                    if (interface_com_servico.isLeitor() == true) {
                        strStatus_Leitor = getResources().getString(R.string.strConectado);
                    }
                }

                String strStatus="Status \n";
                strStatus+=getResources().getText(R.string.strBalancasAcores)+" : "+strStatus_Indicador+"\n";
                strStatus+="ACR Smart ID : "+strStatus_Leitor+"\n";
                strStatus+=getResources().getText(R.string.strSessaoPesagem)+": "+ sSessao_Pesagem_Nome +"\n";

                Toast.makeText(getBaseContext(), strStatus,Toast.LENGTH_SHORT).show();
            }
        });

        //***********
        ImageButton butnPO2_Botao03 = (ImageButton) this.findViewById(R.id.butnPO2_Botao03);
        // Editing needs an identification to look up, so the button is disabled in "none" mode.
        butnPO2_Botao03.setEnabled(!id_modo.equals("none"));
        butnPO2_Botao03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editarAnimalInformado();
            }
        });

        // **************
        butnMenu = (ImageButton) this.findViewById(R.id.butnPO2_Botao02);
        butnMenu.setOnClickListener(new OnCliqueMenu());

        //**************
        ImageButton butnPO2_Botao04 = (ImageButton) this.findViewById(R.id.butnPO2_Botao04);
        butnPO2_Botao04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reweigh is forwarded to the service; the click does nothing until the service is
                // bound.
                if (interface_com_servico != null)
                    interface_com_servico.repesar();
            }
        });
        //**************
        ImageButton butnPO2_Botao05 = (ImageButton) this.findViewById(R.id.butnPO2_Botao05);
        butnPO2_Botao05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tare is forwarded to the service under the same bound-only condition.
                if (interface_com_servico != null)
                    interface_com_servico.tara();
            }
        });
        //*****************
        ImageButton butnPO2_Botao06 = (ImageButton) this.findViewById(R.id.butnPO2_Botao06);
        butnPO2_Botao06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // verifica se o brinco/tag e o peso foram informados
                if (editTAG_Brinco.getText().toString().length()==0 || labePeso.getText().toString().length()==0){
                    Toast.makeText(getBaseContext(),getResources().getText(R.string.strIdentificacaoNaoInformada),Toast.LENGTH_SHORT).show();
                } else { //verifica se o peso estabilizou
                    // Only a reading the scale reports as stable ("E") can be saved; one with no
                    // status yet is not.
                    if ("E".equals(sStatus)==false){
                        Toast.makeText(getBaseContext(),getResources().getText(R.string.strPesoNaoEstabilizado),Toast.LENGTH_SHORT).show();
                    } else {
                        float fPeso=0;
                        try {
                            // A label that does not parse leaves fPeso at 0, which the next check
                            // reports as weight not informed.
                            fPeso = Float.parseFloat(labePeso.getText().toString());
                        } catch (Exception e){}
                        if (fPeso==0){
                            Toast.makeText(getBaseContext(),getResources().getText(R.string.strPesoNaoInformado),Toast.LENGTH_SHORT).show();
                        } else {
                            // In session mode the save is refused while the session id is still
                            // the default 1.
                            if (bSessaoPesagem){
                                if(ifg_sessao_pesagem==1){
                                    Toast.makeText(getBaseContext(),getResources().getText(R.string.strNenhumaSessaoPesagemSelecionada),Toast.LENGTH_SHORT).show();
                                } else {
                                    if (Gravar(editTAG_Brinco.getText().toString(),labePeso.getText().toString())==true) {
                                        // Clearing the field readies it for the next animal. In
                                        // "none" mode the placeholder text is kept, because it is
                                        // what lets the empty-identification check pass.
                                        if (id_modo.equals("none") == false)
                                            editTAG_Brinco.setText("");
                                    }
                                }
                            } else {
                                if (Gravar(editTAG_Brinco.getText().toString(),labePeso.getText().toString())==true) {
                                    if (id_modo.equals("none") == false)
                                        editTAG_Brinco.setText("");
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads the terminal settings from the private "terminal_acores" preferences into the
     * fields used throughout the screen.
     */
    private void CarregaPreferencias() {
        SharedPreferences SP_opcoes = this.getSharedPreferences("terminal_acores", Context.MODE_PRIVATE);
        id_modo = SP_opcoes.getString("input_busca_id","brinco");
        // Example: "brinco" or "none" give bTag false; any other stored mode value gives bTag
        // true.
        if ((id_modo.equals("brinco")) || (id_modo.equals("none")))
            bTag=false;
        else
            bTag=true;

        this.sMAC_Indicador=SP_opcoes.getString("mac_indicador",null);
        // The reader MAC is loaded only in tag mode. Otherwise it stays null and is passed as null
        // to the service's abrir call.
        if (bTag==true)
            this.sMAC_Leitor=SP_opcoes.getString("mac_leitor",null);

        this.rDosagemVermifugo=SP_opcoes.getFloat("dosagem_vermifugo",0.00f);
        this.bExibeGPD=SP_opcoes.getBoolean("exibir_gpd",false);
        this.bSessaoPesagem=SP_opcoes.getBoolean("sessao_pesagem",false);
        rRedimentoCarcaca=SP_opcoes.getFloat("rendimento_carcaca",(float)100.00);
    }

    /**
     * Besides setting typefaces, this binds editTAG_Brinco and the weight, arroba, dosage and
     * events label fields that the click handlers and the Handler use later.
     */
    private void AjustaFont() {
        Typeface montserratregular= Typeface.createFromAsset(getAssets(),"fonts/montserratregular.otf");
        Typeface opensansregular=Typeface.createFromAsset(getAssets(),"fonts/opensansregular.ttf");
        Typeface opensansbold=Typeface.createFromAsset(getAssets(),"fonts/opensansbold.ttf");

        TextView labePPO2_PesoArroba=(TextView) this.findViewById(R.id.labePO2_PesoArroba);
        labePPO2_PesoArroba.setTypeface(montserratregular);

        TextView labePPO2_PesoArrobaDesc=(TextView) this.findViewById(R.id.labePO2_PesoArrobaDesc);
        labePPO2_PesoArrobaDesc.setTypeface(montserratregular);

        TextView labePO2_Dosagem=(TextView) this.findViewById(R.id.labePO2_Dosagem);
        labePO2_Dosagem.setTypeface(montserratregular);

        this.labeApontamentos =(TextView) this.findViewById(R.id.labePO2_Apontamentos);
        this.labeApontamentos.setTypeface(montserratregular);

        editTAG_Brinco=(EditText) this.findViewById(R.id.editPO2_BrincoTAG);
        editTAG_Brinco.setTypeface(montserratregular);

        // In "none" mode the identification field is filled with a placeholder and locked, so the
        // save button's empty check passes without any input.
        if (this.id_modo.equals("none")){
            this.editTAG_Brinco.setText("- - - - - - ");
            this.editTAG_Brinco.setEnabled(false);
        }


        TextView labePPO2_Identificacao=(TextView) this.findViewById(R.id.labePO2_Identificacao);
        labePPO2_Identificacao.setTypeface(montserratregular);

        // This id is the same view as editTAG_Brinco, so the font is applied to that view a second
        // time.
        TextView labePO2_BrincoTAG=(TextView) this.findViewById(R.id.editPO2_BrincoTAG);
        labePO2_BrincoTAG.setTypeface(montserratregular);

        TextView labePPO2_ApontamentosTitulo=(TextView) this.findViewById(R.id.labePO2_ApontamentosTitulo);
        labePPO2_ApontamentosTitulo.setTypeface(montserratregular);

        TextView labePO2_KGUnidade=(TextView) this.findViewById(R.id.labePO2_KGUnidade);
        labePO2_KGUnidade.setTypeface(montserratregular);

        this.labePesoArrobas=(TextView) this.findViewById(R.id.labePO2_PesoIndica);
        this.labePesoArrobas.setTypeface(opensansregular);

        this.labe_PesoIndicaDescont=(TextView) this.findViewById(R.id.labePO2_PesoIndicaDescont);
        this.labe_PesoIndicaDescont.setTypeface(opensansregular);

        this.labe_DosagemIndica=(TextView) this.findViewById(R.id.labePO2_DosagemIndica);
        this.labe_DosagemIndica.setTypeface(opensansregular);

        this.labePeso=(TextView) this.findViewById(R.id.labePO2_PesagemValor);
        this.labePeso.setTypeface(opensansbold);
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; a yes/no dialog asks for confirmation and only "yes" calls
        // finish, which leads to onDestroy.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialogo_sim_nao);
        dialog.setTitle(getResources().getText(R.string.strConfirmacao));
        final TextView Text = (TextView) dialog.findViewById(R.id.labeSN_Aviso);
        Text.setText(getResources().getText(R.string.strConfirmaFinalizarPesagem));

        final android.widget.Button butnOK = (android.widget.Button) dialog.findViewById(R.id.btunSN_OP_Sim);
        butnOK.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dialog.dismiss();
                finish();
            }
        });

        android.widget.Button butnCancelar = (android.widget.Button) dialog.findViewById(R.id.butnSN_OP_Nao);
        butnCancelar.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    @Override
    protected void onDestroy() {
        // Raising the flag first lets the monitor loop end while the service is shutting down.
        bSaindo=true;
        if (interface_com_servico != null){
            interface_com_servico.saindo();
            Log.i(LogClasse,"Aguardando pendência na thread : ServicoBT.threadProcesso");
            //Espera a liberação do recurso
            while (interface_com_servico.thread_parada() == false) {
            }

        }
        // Unbinds also when the bind has not completed yet or the service has disconnected.
        if (bVinculado)
            unbindService(conexao_com_bind);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        // The cast requires the bound service to return a BindBT.LocalBinder.
        BindBT.LocalBinder binder = (BindBT.LocalBinder) service;
        interface_com_servico = binder.getInterfaceComServicoBT(); //instancia

        //passa as informações entre activation/service bluetooth
        interface_com_servico.abrir(this.sMAC_Indicador, this.sMAC_Leitor);
        // abrir hands over the MACs first, and then iniciar starts the service's work with them.
        interface_com_servico.iniciar();

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // After a disconnect, the monitor loop and the buttons see null and skip their service
        // calls.
        interface_com_servico=null;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Besides the options menu, this is called by hand from OnCliqueMenu on the popup's menu,
        // so it also enables or disables the popup items.
        menu.findItem(R.id.miteMPO_AtrbuirIdEletronico).setEnabled(bTag);
        Boolean habilitado=!id_modo.equals("none");
        menu.findItem(R.id.miteMPO_Apontamentos).setEnabled(habilitado);
        menu.findItem(R.id.miteMPO_Coberturas).setEnabled(habilitado);
        menu.findItem(R.id.miteMPO_Diagnosticos).setEnabled(habilitado);
        menu.findItem(R.id.miteMPO_Partos).setEnabled(habilitado);
        menu.findItem(R.id.miteMPO_EditarAnimalInformado).setEnabled(habilitado);
        menu.findItem(R.id.miteMPO_ZerarApontamentosDiversos).setEnabled(habilitado);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Saves one weighing for the animal shown and returns true only when the record was inserted.
     * A lookup miss shows a registration dialog and returns false at once, without waiting for the
     * operator's answer.
     */
    private boolean Gravar(final String sAnimal, final String sPeso) {
        boolean gravar=false;
        AnimalSQL pAnimal=null;
        PesagemSQL pPesagem=null;
        float fPeso=0;

        int iID_Animal=0;

        // An empty or unparsable weight leaves fPeso at 0, which later blocks the insert.
        if (sPeso.length()>0){
            try {
                fPeso = Float.parseFloat(sPeso.toString());
            } catch (Exception e){}
        }


        MeuDBHandler db = new MeuDBHandler(this.getBaseContext(), null, null, 1);
        pAnimal = new AnimalSQL();

        // The identification is searched as a tag in tag mode and as a visual ear tag in brinco
        // mode. In "none" mode, each save creates a new anonymous animal for the farm.
        if (this.id_modo.equals("none")==false){
            if( bTag==true) {
                iID_Animal = pAnimal.buscarIDAnimal(db, sAnimal, null, null);
            } else {
                iID_Animal = pAnimal.buscarIDAnimal(db, null, sAnimal, null);
            }
        } else {
            iID_Animal = pAnimal.incluir_anonimo(db,this.sFazenda);
        }

        // The dialog is shown without blocking: Gravar carries on with iID_Animal at 0, skips the
        // insert and returns false.
        if (iID_Animal==0) {
            //Animal não localizado - Perguntar se deseja fazer o cadastro agora, caso positivo chamar o CAD Animais

            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialogo_sim_nao);
            dialog.setTitle(getResources().getText(R.string.strConfirmacao));
            final TextView Text = (TextView) dialog.findViewById(R.id.labeSN_Aviso);
            Text.setText(getResources().getText(R.string.strAnimalNaoCadastradoCadAgora));

            final android.widget.Button butnOK = (android.widget.Button) dialog.findViewById(R.id.btunSN_OP_Sim);
            butnOK.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    // Opens the animal registration screen prefilled with the unknown
                    // identification, in the field that matches the current mode.
                    final Intent intAnimalEdit_ExClu = new Intent(getBaseContext(), AnimalInclusaoEdicaoExclusao.class);

                    intAnimalEdit_ExClu.putExtra("ptitulo", getResources().getString(R.string.strIncluirAnimal));
                    intAnimalEdit_ExClu.putExtra("pfaz",sFazenda);
                    if (bTag == true) {
                        intAnimalEdit_ExClu.putExtra("ptag", sAnimal);
                    } else {
                        intAnimalEdit_ExClu.putExtra("pbrinco", sAnimal);
                    }
                    //Info.: Caso não for configurado modo de busca de animais -> informação nem informação nem brinco nem tag
                    intAnimalEdit_ExClu.putExtra("id_modo",id_modo);
                    // Marks the registration screen as launched from this weighing screen.
                    intAnimalEdit_ExClu.putExtra("psender_po",true);
                    startActivity(intAnimalEdit_ExClu);

                    dialog.dismiss();

                }
            });

            Button butnCancelar = (Button) dialog.findViewById(R.id.butnSN_OP_Nao);
            butnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }

        // A record is written only when both an animal id and a positive weight exist.
        if ((iID_Animal > 0) && (fPeso > 0)) {
            pPesagem = new PesagemSQL();
            Pesagem p = new Pesagem();
            // The animal's regime is looked up and copied into the weighing record.
            String regime=pAnimal.buscarRegime(db,iID_Animal);
            p.set_regime(regime);
            p.set_fg_sessao(this.ifg_sessao_pesagem);
            p.set_fg_animal(iID_Animal);
            p.set_data(RepositorioFuncoes.RetornaUSDataCorrente());
            p.set_peso(fPeso);

            // A positive id means the insert succeeded; the toast appends that id.
            int iID =pPesagem.incluir_pesagem(db, p);
            if (iID > 0) {
                Toast.makeText(getBaseContext(), getResources().getText(R.string.strPesoSalvoComSucesso).toString()+iID,Toast.LENGTH_SHORT).show();
                // Remembered so the delete menu item can remove exactly this record.
                this.iUltimoPeso=iID;
                salvarEstatisticas(fPeso);

                // The pending event codes are saved for this animal. The list is not cleared here,
                // so the same codes attach to following weighings until the operator clears them.
                if (!vetor_eventos.isEmpty())
                    salvarApontamentosDiversos(db, iID_Animal);

                gravar=true;
            } else {
                Toast.makeText(getBaseContext(), getResources().getText(R.string.strPesoNaoFoiSalvo), Toast.LENGTH_SHORT).show();
            }

        }

        // Informar o GPD
        if ((pPesagem != null) && (gravar == true)) {
            // GPD is computed and shown only when the preference allows it and a record was
            // actually saved; the value is kept for the statistics dialog.
            if (this.bExibeGPD == true) {
                rGPDUltimoAnimal = pPesagem.pesoGPD(db, iID_Animal, fPeso);
                String sGPD="GPD " + RepositorioFuncoes.FormataDecimal(this.rGPDUltimoAnimal, "0.00") + " kg";
                Toast.makeText(this.getBaseContext(), sGPD.toString(), Toast.LENGTH_LONG).show();
            }
        }

        return gravar;

    }


    /**
     * Inserts one event row per pending code for the animal, reusing a single Evento whose code is
     * replaced on each pass.
     */
    public void salvarApontamentosDiversos(MeuDBHandler db, int iID_Animal) {
        Evento peApontamento =new Evento();
        peApontamento.set_fg_animal(iID_Animal);
        EventosSQL eEventos =new EventosSQL() ;

        for (int icont = 0; icont < this.vetor_eventos.size(); icont++) {
            peApontamento.set_codigo(vetor_eventos.get(icont).toString());
            eEventos.incluir_evento(db,peApontamento);
        }
    }


    /**
     * Updates the running count, total, mean, maximum and minimum, then rewrites the file.
     * Example: weighing 400 and then 300 gives count 2, total 700, mean 350, maximum 400 and
     * minimum 300.
     */
    private void salvarEstatisticas(float fPeso) {
        try {
            // The count goes up before the mean is computed, so the division is never by zero.
            this.vEstatisticas[4]=this.vEstatisticas[4]+1; // qtd animais

            //-- Total
            this.vEstatisticas[3]=this.vEstatisticas[3]+fPeso;

            //-- Média
            this.vEstatisticas[2]=this.vEstatisticas[3]/this.vEstatisticas[4];
            //-- Maior
            if (fPeso>this.vEstatisticas[1])
                this.vEstatisticas[1]=fPeso;
            //-- Menor
            if ((this.vEstatisticas[0]==0) || (fPeso<this.vEstatisticas[0]))
                this.vEstatisticas[0]=fPeso;


            FileOutputStream fosSaida =this.openFileOutput("estatisticas.txt",Context.MODE_PRIVATE);

            // Each value is written with String.valueOf plus a newline, for example "400.0\n". The
            // file is overwritten each time, in the order carregarEstatisticas expects.
            String[] vLinha={"","","","",""};

            for (int icont=0; icont<5; icont++) {
                vLinha[icont]=String.valueOf(this.vEstatisticas[icont]) + "\n";
                fosSaida.write(vLinha[icont].getBytes());
            }
            fosSaida.close();
        } catch (IOException e) {
            Log.e(LogClasse, e.getMessage(), e);
        }
    }

    //Informando ao service o que deve ser iniciado (Bluetooth)
    protected void AbrirCanais() {
        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later in
        // onServiceConnected.
        Intent servico = new Intent(getBaseContext(), BindBT.class);
        bVinculado = this.bindService(servico, conexao_com_bind, Context.BIND_AUTO_CREATE);
    }


    /**
     * Thread para monitoramento do serviço
     */
    private void MonitorarServico()  {

        // Polls the service in a loop until bSaindo is set. Weight and status are read every 200
        // ms or so while the indicator is connected, and tag reads are added while the reader is
        // connected. Every value reaches the UI through handlerInterno.
        final Thread threadMonitorarServico = new Thread(new Runnable() {

            @Override
            public void run() {
                // bSaindo é marcado pelo onDestroy
                while (bSaindo == false) {
                    try {
                        if (interface_com_servico != null) {
                            if (interface_com_servico.isIndicador() == true) {

                                // The two 100 ms sleeps mean the weight and the status each
                                // refresh about every 200 ms.
                                threadMsg("retorna_peso", interface_com_servico.retorna_peso());
                                Thread.sleep(100);

                                threadMsg("retorna_peso_status", interface_com_servico.retorna_peso_status());
                                Thread.sleep(100);
                            }
                        }

                        if (interface_com_servico != null) {

                            if (interface_com_servico.isLeitor() == true) {

                                threadMsg("retorna_tag", interface_com_servico.retorna_tag());
                                Thread.sleep(200);
                            }
                        }

                    } catch (Throwable t) {
                        // Any error is logged and the loop keeps going, so polling stops only when
                        // bSaindo turns true.
                        Log.i(LogClasse,"Thread  exception " + t);
                    }
                }
                Log.i(LogClasse,"threadMonitorarServico run() end");

            }


            // implements message queue transaction (thread -> gui)
            private void threadMsg(String sChave, String strMsg) {

                // Empty replies are dropped, so the Handler only ever receives non-empty values.
                if (!strMsg.equals(null) && (!strMsg.equals(""))) {
                    Message msgObj = handlerInterno.obtainMessage();
                    Bundle b = new Bundle();
                    b.putString(sChave, strMsg);
                    msgObj.setData(b);
                    handlerInterno.sendMessage(msgObj);
                }

            }

            // implements message queue transaction (thread -> gui)
            private final Handler handlerInterno = new Handler() {

                @Override
                public void handleMessage(Message msg) {

                    // Each message carries a single key, so only one of the three branches below
                    // finds a non-null value.
                    String aResposta = msg.getData().getString("retorna_peso");
                    if (aResposta != null) {

                        //conversao U arrobas
                        labePeso.setText(aResposta);
                        //- KG/Arroba
                        try {
                            // Example: a 450 kg reading shows 30 arrobas (450 / 15).
                            Float fPesoArroba = Float.valueOf(aResposta) / Constantes.Arroba;
                            labePesoArrobas.setText(new DecimalFormat("#.##").format(fPesoArroba));
                            // With a carcass yield of 50, the 30 arrobas above become 15 for the
                            // discounted label. With the default 100 they stay at 30.
                            fPesoArroba = fPesoArroba * (rRedimentoCarcaca/100);
                            String sPesoArroba=new DecimalFormat("#.##").format(fPesoArroba);
                            //- Dosagem vermifugo
                            Float fDosagem=(rDosagemVermifugo * Float.valueOf(aResposta)) / Constantes.Quilos50;
                            String sDosagem=new DecimalFormat("#.##").format(fDosagem);
                            labe_PesoIndicaDescont.setText(sPesoArroba);
                            labe_DosagemIndica.setText(sDosagem);
                        } catch (Exception e){
                            // A reading that is not numeric still appears in the weight label, but
                            // the derived labels keep their previous values.
                            Log.e(LogClasse,"Erro @=Conv(kg)");
                        }


                    }
                    aResposta = msg.getData().getString("retorna_peso_status");
                    if (aResposta != null) {
                        sStatus = aResposta;
                        // The background is cleared before a color is chosen; any status other than
                        // "E" or "Z" leaves it cleared.
                        layoutFundo.setBackgroundColor(Color.TRANSPARENT);
                        if (sStatus.toString().equals("E"))
                            // E: Peso estável
                            layoutFundo.setBackgroundColor(getResources().getColor(R.color.colorFundoPO2PesagemE));
                        if (sStatus.toString().equals("Z"))
                            layoutFundo.setBackgroundColor(getResources().getColor(R.color.colorFundoPO2PesagemZ));
                    }

                    // TAG
                    aResposta = msg.getData().getString("retorna_tag");
                    if (aResposta != null) {
                        // The tag read replaces the identification field. The service's copy is
                        // then cleared so the same tag is not delivered again on the next poll.
                        editTAG_Brinco.setText(aResposta);
                        // zerar a variável ( evita dados passado )
                        interface_com_servico.limpa_tag_lido();
                    }
                }

            };

        }
        );
        // start thread (inner class)
        threadMonitorarServico.start();

    }


    /**
     * Restores the statistics array from the private file when it exists. Example: lines "400.0",
     * "400.0", "400.0", "400.0", "1.0" load minimum, maximum, mean and total 400 with a count of
     * 1.
     */
    private void carregarEstatisticas() {

        File fArquivo = this.getFileStreamPath("estatisticas.txt");
        if (fArquivo.exists()) {
            try {
                FileInputStream fisEntrada =this.openFileInput("estatisticas.txt");
                try (fisEntrada) {

                    // available() is taken as the whole file size and read into a single buffer.
                    int iTamanhoTotal=fisEntrada.available();
                    byte[] bufferEntrada =new byte[iTamanhoTotal];
                    fisEntrada.read(bufferEntrada);
                    String sBufferEntrada = new String(bufferEntrada);
                    // Any line ending is accepted, and the -1 limit keeps the trailing empty piece
                    // left by the last newline.
                    String[] linhas=sBufferEntrada.split("\\r\\n|\\r|\\n", -1);
                    // estatisticas.txt
                    //[0]=Menor
                    //[1]=Maior
                    //[2]=Media
                    //[3]=Total
                    //[4]=Qtd Animais

                    try {
                        for (int icont = 0; icont < 5; icont++) {
                            // A line that fails to parse stops the loop; entries before it keep
                            // their loaded values and the rest keep their previous values.
                            vEstatisticas[icont] = Float.parseFloat(linhas[icont]);
                        }
                    } catch (Exception e) {
                        Log.e(LogClasse,e.getMessage());
                    }

                } catch (IOException e) {
                    Log.e(LogClasse,e.getMessage());
                }
            } catch (FileNotFoundException e) {
                Log.e(LogClasse,e.getMessage());
            }
        }
    }


    /**
     * Opens the cover, diagnosis or birth screen chosen in the menu for the identified animal, but
     * only when it is found as a female ("F"). Its visual ear tag is passed on.
     */
    private void apontarReprodutivo(int iOpcao) {

        // A weight reading is also required here, even though the reproductive screens receive
        // only the ear tag.
        if (editTAG_Brinco.getText().toString().length() == 0 || labePeso.getText().toString().length() == 0) {
            Toast.makeText(this.getBaseContext(), getResources().getText(R.string.strIdentificacaoNaoInformada),Toast.LENGTH_SHORT).show();
        } else {

            String sIdentificacao = editTAG_Brinco.getText().toString();
            String sBrincoVaca = "";
            MeuDBHandler db = new MeuDBHandler(this.getBaseContext(), null, null, 1);
            AnimalSQL pAnimal = new AnimalSQL();
            if(bTag == true) {
                sBrincoVaca = pAnimal.buscarBrinco(db, sIdentificacao, null, "F");
            } else {
                sBrincoVaca = pAnimal.buscarBrinco(db, null, sIdentificacao, "F");
            }

            // An empty result means no female matched the identification, so no screen opens.
            if (sBrincoVaca.toString().length() == 0) {
                Toast.makeText(this.getBaseContext(), getResources().getText(R.string.strSexoFemea)+" "+sIdentificacao+" "+getResources().getText(R.string.strNaoCadastrada), Toast.LENGTH_SHORT).show();
            } else {
                Intent intChamaTela = null;
                switch (iOpcao) {
                    case R.id.miteMPO_Coberturas:
                        intChamaTela = new Intent(this.getBaseContext(), CoberturaInclusaoExclusao.class);
                        break;

                    case R.id.miteMPO_Diagnosticos:
                        intChamaTela = new Intent(this.getBaseContext(), DiagnosticoInclusaoExclusao.class);
                        break;

                    case R.id.miteMPO_Partos:
                        intChamaTela = new Intent(this.getBaseContext(), PartoInclusaoExclusao.class);
                        break;

                    default:
                        break;
                }
                if (intChamaTela != null) {
                    intChamaTela.putExtra("p_vaca_brinco", sBrincoVaca);
                    startActivity(intChamaTela);
                }

            }

        }
    }

    /**
     * Clears the statistics in memory, the last GPD value and the stored file, so the next save
     * starts the counts from zero.
     */
    private void zerarEstatisticas() {
        for (int icont=0; icont<5;icont++)
            this.vEstatisticas[icont] = 0;
        rGPDUltimoAnimal=0.00f;
        this.deleteFile("estatisticas.txt");
    }

    private void exibirEstatisticas() {
        String msg=getResources().getText(R.string.strMenor).toString()+" : "+ RepositorioFuncoes.FormataComUmaCasa(this.vEstatisticas[0])+"\n";
        msg+=getResources().getText(R.string.strMaior).toString()+" : "+RepositorioFuncoes.FormataComUmaCasa(this.vEstatisticas[1])+"\n";
        msg+=getResources().getText(R.string.strMedia).toString()+" : "+RepositorioFuncoes.FormataComUmaCasa(this.vEstatisticas[2])+"\n";
        msg+=getResources().getText(R.string.strTotal).toString()+" : "+RepositorioFuncoes.FormataComUmaCasa(this.vEstatisticas[3])+"\n";
        // The count is shown through the same one-decimal formatter as the weights.
        msg+=getResources().getText(R.string.strContagem).toString()+" : "+RepositorioFuncoes.FormataComUmaCasa(this.vEstatisticas[4])+"\n";
        msg+=getResources().getText(R.string.strGPDUltimoAnimal).toString()+" "+ RepositorioFuncoes.FormataDecimal(rGPDUltimoAnimal, "0.00")+" kg";
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_ok);
        dialog.setTitle(getResources().getText(R.string.strEstatisticas));
        final android.widget.TextView Text = (android.widget.TextView) dialog.findViewById(R.id.labeDOK_Aviso);
        Text.setText(msg.toString());

        final android.widget.Button btunOK=(android.widget.Button)dialog.findViewById(R.id.btunDOK_OK);
        btunOK.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Drops the pending event codes, so later weighings are saved without them.
     */
    private void zerarApontamentosDiveros() {
        this.labeApontamentos.setText("");
        this.vetor_eventos.clear();
    }

    /**
     * Returns whatever the delete call reports; the menu treats exactly 1 as success.
     */
    private int excluirPeso(int iPeso_ID) {
        int iRetorno=0;
        MeuDBHandler db = new MeuDBHandler(this.getBaseContext(), null, null, 1);
        PesagemSQL pPesagem = new PesagemSQL();
        iRetorno =pPesagem.excluirPesagem(db,iPeso_ID);
        return iRetorno;

    }

    /**
     * Finds the animal by the identification on screen, searching by tag or by ear tag according
     * to the mode, and opens its record for editing by id.
     */
    private void editarAnimalInformado() {
        if (this.editTAG_Brinco.getText().toString().length()==0){
            Toast.makeText(this.getBaseContext(), getResources().getText(R.string.strIdentificacaoNaoInformada),Toast.LENGTH_SHORT).show();
        } else {
            String sIdentificacao = this.editTAG_Brinco.getText().toString();
            int iID_Animal = 0;
            MeuDBHandler db = new MeuDBHandler(this.getBaseContext(), null, null, 1);
            AnimalSQL pAnimal = new AnimalSQL();
            if (bTag == true) {
                iID_Animal = pAnimal.buscarIDAnimal(db, sIdentificacao, null, null);
            } else {
                iID_Animal = pAnimal.buscarIDAnimal(db, null, sIdentificacao, null);
            }
            if (iID_Animal == 0) {
                Toast.makeText(this.getBaseContext(), "Animal informado não consta!",Toast.LENGTH_LONG).show();
            } else {
                final Intent intAnimalEdit_ExClu = new Intent(this.getBaseContext(), AnimalInclusaoEdicaoExclusao.class);
                intAnimalEdit_ExClu.putExtra("ptitulo", this.getResources().getString(R.string.strCadastroAnimal));
                //Pegar como parâmetro o ID
                intAnimalEdit_ExClu.putExtra("p_id", (long) iID_Animal);
                startActivity(intAnimalEdit_ExClu);
            }
        }
    }
    /**
     * Asks the operator for an animal's visual ear tag and links the tag just read to that animal.
     */
    private void atribuirIDEletronico(final String sTAG) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getResources().getText(R.string.strInformeBrincoVisual));

        // Set up the input
        final EditText editInput = new EditText(this);
        editInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        builder.setView(editInput);

        builder.setPositiveButton(getResources().getString(R.string.strProsseguir), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Editable brincoDigitado=editInput.getText();

                MeuDBHandler db = new MeuDBHandler(getBaseContext(), null, null, 1);
                AnimalSQL pAnimal = new AnimalSQL();
                // The typed value is always searched as a visual ear tag, whatever the current
                // mode.
                int iID_Animal=pAnimal.buscarIDAnimal(db,null,brincoDigitado.toString(),null);
                if (iID_Animal==0){
                    Toast.makeText(PesagemOnLine2.this,getResources().getString(R.string.strAnimalNaoLocalizado),Toast.LENGTH_LONG).show();
                } else {
                    pAnimal.atribuir_tag(db,iID_Animal,sTAG);
                    Toast.makeText(PesagemOnLine2.this,getResources().getString(R.string.strOK)+":"+brincoDigitado.toString()+"/"+sTAG,Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.strCancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    /**
     * Opens the open-session search for a result. onActivityResult takes the chosen session id and
     * name from it.
     */
    private void lista_sessoes_em_aberto() {
        Log.i(LogClasse,"bOnResumeOK");
        Intent intChamaTela;
        intChamaTela = new Intent(this.getBaseContext(), SessaoPesagemPesquisaResultado.class);
        // The sender extra carries this class's log tag string.
        intChamaTela.putExtra("psender", LogClasse);
        startActivityForResult(intChamaTela, mRequistCodeSessaoPesagem);
    }

    /**
     * Menu popup de opções
     */
    private class OnCliqueMenu implements View.OnClickListener {
        @Override
        public void onClick(View v){
            // Builds the options popup anchored to the menu button and sends each item to its
            // handler. Items that change nothing return true; unknown ids return false.
            PopupMenu popupMenu = new PopupMenu(PesagemOnLine2.this,butnMenu);

            MenuInflater inflater=popupMenu.getMenuInflater();
            inflater.inflate(R.menu.menu_pesagem_online,popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()){

                        case R.id.miteMPO_AtrbuirIdEletronico:{
                            // An empty field means no tag has been read yet, so there is nothing
                            // to assign.
                            if (editTAG_Brinco.getText().toString().matches(""))
                                Toast.makeText(PesagemOnLine2.this,getResources().getString(R.string.strSemIdEletronico),Toast.LENGTH_SHORT).show();
                            else
                                atribuirIDEletronico(editTAG_Brinco.getText().toString());
                            return true;
                        }
                        case R.id.miteMPO_Apontamentos:{
                            String titulo=getResources().getString(R.string.strApontamentosDiversos);
                            Intent intChamada;

                            intChamada = new Intent(PesagemOnLine2.this.getBaseContext(), CadastroAuxiliarResultado.class);
                            // Table 7 is the value onActivityResult checks before accepting the
                            // returned code as an event.
                            intChamada.putExtra("ptabela",7);
                            intChamada.putExtra("ptitulo",titulo);
                            //for Result = true
                            intChamada.putExtra("com_result", true);
                            startActivityForResult(intChamada,mRequestCodeApontamento);
                            return true;
                        }
                        case R.id.miteMPO_SessaoPesagem:{
                            lista_sessoes_em_aberto();
                            return true;
                        }
                        case R.id.miteMPO_Excluir:{
                            // Deletion targets only the record saved last in this screen; 0 means
                            // none is left to delete.
                            if (iUltimoPeso==0){
                                Toast.makeText(getBaseContext(),getResources().getText(R.string.strNaoHaUltimoPesoParaExcluir),Toast.LENGTH_SHORT).show();
                            } else {
                                final Dialog dialog = new Dialog(PesagemOnLine2.this);
                                dialog.setContentView(R.layout.dialogo_sim_nao);
                                dialog.setTitle(getResources().getText(R.string.strConfirmacao));
                                final TextView Text = (TextView) dialog.findViewById(R.id.labeSN_Aviso);
                                Text.setText(getResources().getText(R.string.strExcluirUltimoPesoConfirma));

                                final android.widget.Button butnOK = (android.widget.Button) dialog.findViewById(R.id.btunSN_OP_Sim);
                                butnOK.setOnClickListener(new android.view.View.OnClickListener() {
                                    @Override
                                    public void onClick(android.view.View v) {
                                        if (excluirPeso(iUltimoPeso)==1) {
                                            // Resetting to 0 prevents the same record from being
                                            // deleted twice.
                                            iUltimoPeso = 0;
                                            Toast.makeText(getBaseContext(), getResources().getText(R.string.strUltimoPesoExcComSucesso), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getBaseContext(),getResources().getText(R.string.strErroExcluirUltimoPeso),Toast.LENGTH_SHORT).show();
                                        }
                                        dialog.dismiss();
                                    }
                                });

                                Button butnCancelar = (Button) dialog.findViewById(R.id.butnSN_OP_Nao);
                                butnCancelar.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();

                            }
                            return true;
                        }
                        case R.id.miteMPO_Coberturas:{
                            apontarReprodutivo(R.id.miteMPO_Coberturas);
                            return true;
                        }
                        case R.id.miteMPO_Diagnosticos:{
                            apontarReprodutivo(R.id.miteMPO_Diagnosticos);
                            return true;
                        }
                        case R.id.miteMPO_Partos:{
                            apontarReprodutivo(R.id.miteMPO_Partos);
                            return true;
                        }
                        case R.id.miteMPO_ZerarEstatisticas:{

                            final Dialog dialog = new Dialog(PesagemOnLine2.this);
                            dialog.setContentView(R.layout.dialogo_sim_nao);
                            dialog.setTitle(getResources().getText(R.string.strConfirmacao));
                            final TextView Text = (TextView) dialog.findViewById(R.id.labeSN_Aviso);
                            Text.setText(getResources().getText(R.string.strZerarEstatisticas)+"?");

                            final android.widget.Button butnOK = (android.widget.Button) dialog.findViewById(R.id.btunSN_OP_Sim);
                            butnOK.setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(android.view.View v) {
                                    zerarEstatisticas();
                                    Toast.makeText(getBaseContext(),getResources().getText(R.string.strEstatisticasZeradas),Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            });

                            Button butnCancelar = (Button) dialog.findViewById(R.id.butnSN_OP_Nao);
                            butnCancelar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();

                            return true;
                        }
                        case R.id.miteMPO_Estatisticas:{
                            exibirEstatisticas();
                            return true;
                        }
                        case R.id.miteMPO_ZerarApontamentosDiversos:{
                            zerarApontamentosDiveros();
                            return true;
                        }
                        case R.id.miteMPO_EditarAnimalInformado:{
                            editarAnimalInformado();
                            return true;
                        }

                        default: return false;
                    }
                }
            });
            // habilita/desabilita os itens conforme a configuração
            onPrepareOptionsMenu(popupMenu.getMenu());

            popupMenu.show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Results without an intent or extras, such as a cancelled pick, are ignored.
        if (((requestCode == mRequestCodeApontamento) || (requestCode == mRequistCodeSessaoPesagem)) && intent!=null)
        {
            Bundle bi = intent.getExtras();
            if (bi!=null)
            {
                // Only a code from table 7 is added as an event.
                if ((requestCode==mRequestCodeApontamento) && (bi.getInt("ptabela",0) == 7)){
                    String msg = bi.getString("retorno").toString();
                    // A code already pending is skipped, so the list and the label never show
                    // duplicates.
                    if (this.vetor_eventos.indexOf(msg.toString())==-1){
                        this.vetor_eventos.add(msg.toString());
                        msg = labeApontamentos.getText().toString();
                        this.labeApontamentos.setText(msg.toString() + " " +bi.getString("retorno").toString() + " ");
                    }
                }

                if (requestCode==mRequistCodeSessaoPesagem){
                    // Only a positive session id replaces the current session; otherwise the
                    // previous one, or the default 1, remains.
                    if (bi.getLong("p_id")>0) {
                        this.ifg_sessao_pesagem = (int) bi.getLong("p_id");
                        this.sSessao_Pesagem_Nome= bi.getString("psessao_nome");
                        Toast.makeText(this.getBaseContext(), this.sSessao_Pesagem_Nome.toString(),Toast.LENGTH_SHORT).show();
                    } else {
                        Log.i(LogClasse,"psessao_pessagem=0");
                    }
                }

            }
        }
    }

}
