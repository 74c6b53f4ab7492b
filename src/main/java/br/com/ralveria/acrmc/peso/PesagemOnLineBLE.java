/*
 * Runs a live weighing screen: it connects a Bluetooth Low Energy weighing indicator through
 * ComunicaoIndicadorBLE and, in tag mode, a classic Bluetooth stick reader through
 * DeviceRemoto, then shows weight, arrobas, discounted arrobas and a dewormer dose. A
 * background thread polls both links and posts each value as a one-key Message to a Handler on the
 * UI thread, which updates the views and keeps sStatus. Recording looks up or creates the animal,
 * inserts a Pesagem under the selected session, updates statistics kept in a private file and
 * stores pending event codes. onDestroy sets bSaindo so the polling loop ends before both links
 * are released.
 */
package br.com.ralveria.acrmc.peso;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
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
import br.com.ralveria.funcoes.ble_uart.ComunicaoIndicadorBLE;
import br.com.ralveria.funcoes.bluetooth.DeviceRemoto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class PesagemOnLineBLE extends Activity
{
    private static final String LogClasse  = "PesagemOnLineBLE.class" ;
    /**
     * Tag used only when logging identifiers received from the stick reader, so those lines can be
     * filtered apart from the connection logs.
     */
    private static final String LogClasse2 = "PesagemOnLineBLE2" ;


    /**
     * Request code for the event picker; onActivityResult uses it to append the returned code to
     * vetor_eventos.
     */
    private static final int mRequestCodeApontamento    = 1 ;
    /**
     * Request code for the weighing-session list; its result replaces ifg_sessao_pesagem and
     * sSessao_Pesagem_Nome.
     */
    private static final int mRequistCodeSessaoPesagem  = 2 ;

    /**
     * Stick-reader link; it stays null when the reader address is invalid or the adapter is off,
     * and every use checks for null first.
     */
    private DeviceRemoto BT_Device ;
    private LinearLayout   layoutFundo ;
    private TextView       labeApontamentos ;
    private BluetoothAdapter mBluetoothAdapter;
    private EditText       editTAG_Brinco ;
    private TextView       labePesoArrobas, labe_PesoIndicaDescont, labe_DosagemIndica ;
    private TextView       labePeso ;
    private ImageButton    butnMenu ;
    /**
     * Set in onDestroy; the polling loop in MonitorarServicoBLE tests it on each pass and ends
     * when it becomes true.
     */
    private volatile boolean bSaindo = false ;
    /**
     * Set by the connection thread after all attempts fail; it also ends the polling loop, so no
     * further readings or tags arrive until the screen is reopened.
     */
    private volatile boolean falhouConexaoComBLE = false ;
    /**
     * Session id stored with every weight. When sessions are enabled in the preferences, the value
     * 1 means no session was chosen and Gravar is refused until the session list returns a
     * positive id.
     */
    private int            ifg_sessao_pesagem = 1 ;
    private String         sSessao_Pesagem_Nome = "" ;
    /**
     * Loaded from preferences with "brinco" as default; "none" is a counting mode with no
     * identification, where every weight creates an anonymous animal.
     */
    private String         id_modo; //none, brinco ou tag
    /**
     * True for any mode other than "brinco" and "none"; it decides whether the typed identifier is
     * searched as an electronic tag or as a visual ear tag.
     */
    private boolean        bTag = false ;
    private String         sFazenda;
    /**
     * Address used to open the indicator connection; onCreate starts the Bluetooth work only when
     * this is a valid address.
     */
    private String         sMAC_IndicadorBLE1 = null ;
    private String         sMAC_IndicadorBLE2 = null ;
    /**
     * Loaded only in tag mode, so in the other modes it stays null and AbrirCanalLeitor reports it
     * as invalid.
     */
    private String         sMAC_Leitor = null ;
    /**
     * Database id of the last inserted weight, used by the delete menu item; 0 means there is
     * nothing to delete and is restored after a successful deletion.
     */
    private int            iUltimoPeso    = 0 ;
    /**
     * Dose per 50 kg of live weight; the display shows this value multiplied by weight and divided
     * by 50.
     */
    private float          rDosagemVermifugo = 0f ;
    /**
     * Last status letter sent by the indicator. The record button requires "E"; "Z" and "T" only
     * change the display.
     */
    private String         sStatus ;
    /**
     * Persisted one value per line in this same index order by salvarEstatisticas and read back in
     * that order by carregarEstatisticas.
     */
    private float[]        vEstatisticas = new float[] {0f, 0f, 0f, 0f, 0f} ;   //Menor, maior, média (total peso/total cabeças), acumulado peso, acumulado de cabeças pesadas
    /**
     * Event codes chosen in the picker, kept without duplicates; after each successful weight they
     * are all written for that animal and they remain until cleared from the menu.
     */
    private ArrayList<String> vetor_eventos = new ArrayList<String>() ;

    /**
     * Counted in loop passes: with a 500 ms sleep per connected pass, a battery message is posted
     * about every 5 seconds.
     */
    private static final int intervalo_mensagem_batt = 10 ;
    /**
     * Counted in loop passes: a battery request is sent on the first connected pass and then after
     * 600 further command passes, roughly every 5 minutes.
     */
    private static final int intervalo_pedido_batt = 600 ;

    private boolean        bExibeGPD = false ;
    /**
     * Daily gain computed for the last recorded animal, shown in the statistics dialog and reset
     * with the statistics.
     */
    private float          rGPDUltimoAnimal = 0f;

    private boolean        bSessaoPesagem = false ;
    /**
     * Carcass yield as a percentage; the default of 100 makes the discounted value equal to the
     * arrobas value.
     */
    private float          rRedimentoCarcaca = 0f ;




    /**
     * Indicator link shared by the UI thread, the connection thread and the polling thread.
     */
    private ComunicaoIndicadorBLE comunicaoIndicadorBLE ;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // The remaining steps run in a fixed order: preferences first, because ImplementaCliques
        // and AjustaFont read id_modo, and the views must be assigned before the polling thread
        // starts posting to the Handler.
        super.onCreate(savedInstanceState);

        Log.d(LogClasse, "created__created__created__created__created__created__created__created__created__created__created__");

        CarregaPreferencias();

        // Built with the second stored address; the connection itself is opened later in
        // AbrirCanaisBLE with sMAC_IndicadorBLE1.
        comunicaoIndicadorBLE = new ComunicaoIndicadorBLE(getBaseContext(),  sMAC_IndicadorBLE2);


        // Keeps the display on during a weighing run so the live reading stays visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) ; //mantem tela ativa
        //---------------------------------
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before setContentView, so the title removal and
        // full-screen flags come first.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //---------------------------------
        setContentView(R.layout.pesagem_online2);
        // The farm code comes from the calling activity and is used when creating anonymous
        // animals and when registering a missing one.
        sFazenda = getIntent().getExtras().getString("pfaz").toString();

        layoutFundo = (LinearLayout) findViewById(R.id.layoPO2_AreaDisplay) ;

        ImplementaCliques() ;
        AjustaFont() ;

        // All Bluetooth work and the statistics reload depend on a valid indicator address;
        // without it the screen only shows a warning and no readings ever arrive.
        if (BluetoothAdapter.checkBluetoothAddress(sMAC_IndicadorBLE1) )   {
            Log.i(LogClasse, "Iniciar conexão com " + sMAC_IndicadorBLE1);
            // The reader is opened before the indicator threads start, so the polling loop can
            // read tags from its first pass.
            AbrirCanalLeitor() ; //Bastao BT
            AbrirCanaisBLE() ;
            // Started right after AbrirCanaisBLE; until the connection thread succeeds the loop
            // takes the disconnected branch and shows the red background and dashes.
            MonitorarServicoBLE() ;
            carregarEstatisticas() ;
        }
        else Toast.makeText(getBaseContext(), getResources().getText(R.string.strMACIndicadorInvalidoEstaEmBranco) , Toast.LENGTH_LONG).show();

        // With sessions enabled the default id 1 means none is selected, so the user is reminded
        // to pick one from the menu.
        if (bSessaoPesagem && ifg_sessao_pesagem == 1)    Toast.makeText(getBaseContext(),getResources().getText(R.string.strSelecioneUmaSessaoPesagemMenuAP),Toast.LENGTH_LONG).show() ;
    }


    /**
     * Wires the six buttons; the handlers read editTAG_Brinco and labePeso, which AjustaFont
     * assigns, so they must not fire before onCreate finishes.
     */
    private void ImplementaCliques()    {

        ImageButton butn ;

        //Status
        butn = (ImageButton) findViewById(R.id.butnPO2_Botao01) ;
        butn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Status text starts as disconnected and is only upgraded when the indicator
                // reports a live GATT connection.
                String sStatusBPB085IoT = getResources().getString(R.string.strDesconectado) ;
                String BATT = "";
                if (comunicaoIndicadorBLE != null) {
                    if (comunicaoIndicadorBLE.isGattConectado()) {
                        sStatusBPB085IoT = getResources().getString(R.string.strConectado);
                        // The battery text is filled only when the indicator level contains "low"
                        // or "high"; any other value leaves it empty and the battery line is left
                        // out of the message.
                        if (comunicaoIndicadorBLE.getBateriaNivel().contains("low"))
                            BATT = getResources().getString(R.string.strBattBaixa);
                        else if (comunicaoIndicadorBLE.getBateriaNivel().contains("high"))
                            BATT = getResources().getString(R.string.strBattAlta);
                    }
                }

                String sStatusBastao = getResources().getString(R.string.strDesconectado) ;
                // The reader counts as connected only if it exists and reports connectivity.
                if (BT_Device != null)  {
                    if (BT_Device.getHaConectividade() == true)
                        sStatusBastao =getResources().getString(R.string.strConectado) ;
                }

                String sMsg = "Status \n" ;

                sMsg += "BPB 085 IoT : " + sStatusBPB085IoT + "\n" ;
                sMsg += "Bastao MAC : " + sStatusBastao + "\n" ;
                sMsg += getResources().getText(R.string.strSessaoPesagem) + ": " + sSessao_Pesagem_Nome + "\n" ;
                if (BATT != "")
                    sMsg += "Status Bateria: " + BATT + "\n" ;

                Toast.makeText(getBaseContext(), sMsg, Toast.LENGTH_SHORT).show() ;
            }
        });

        //Identificar (Editar)
        butn = (ImageButton) findViewById(R.id.butnPO2_Botao03) ;
        //verifica se está em modo conta bolas. Se positivo então desabilita botao editar
        butn.setEnabled(!id_modo.equals("none")) ;
        butn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                editarAnimalInformado() ;
            }
        });



        butnMenu = (ImageButton) findViewById(R.id.butnPO2_Botao02) ;
        butnMenu.setOnClickListener(new OnCliqueMenu()) ;

        //Verifica
        butn = (ImageButton) findViewById(R.id.butnPO2_Botao04) ;
        butn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Both checks guard the command; a press while disconnected is silently ignored.
                if (comunicaoIndicadorBLE != null) {
                    if (comunicaoIndicadorBLE.isGattConectado()) {
                        comunicaoIndicadorBLE.pedeVerifica();
                    }
                }
            }
        });


        //Tara
        butn = (ImageButton) findViewById(R.id.butnPO2_Botao05) ;
        butn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Tare is sent only over a live connection, like the check command above.
                if (comunicaoIndicadorBLE != null) {
                    if (comunicaoIndicadorBLE.isGattConectado()) {
                        comunicaoIndicadorBLE.pedeTara();
                    }
                }
            }
        });


        //Gravar
        butn = (ImageButton) findViewById(R.id.butnPO2_Botao06) ;
        butn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)   {

                // Recording needs an identifier, a displayed weight and a stable reading, checked
                // in that order so the first missing condition is the one reported.
                if (editTAG_Brinco.getText().toString().length() == 0 || labePeso.getText().toString().length() == 0)
                    Toast.makeText(getBaseContext(), getResources().getText(R.string.strIdentificacaoNaoInformada), Toast.LENGTH_SHORT).show() ;
                else if (!"E".equals(sStatus))
                    Toast.makeText(getBaseContext(), getResources().getText(R.string.strPesoNaoEstabilizado), Toast.LENGTH_SHORT).show() ;
                else{
                    float peso = 0f ;
                    try {
                        // The label may hold dashes such as "--.-" or "---"; parsing fails and the
                        // weight becomes 0, which is rejected below.
                        peso = Float.parseFloat(labePeso.getText().toString()) ;
                    }catch (Exception e) {
                        peso = 0f;
                    }

                    if (peso == 0f) Toast.makeText(getBaseContext(), getResources().getText(R.string.strPesoNaoInformado), Toast.LENGTH_SHORT).show() ;
                    else if (bSessaoPesagem && ifg_sessao_pesagem == 1) Toast.makeText(getBaseContext(), getResources().getText(R.string.strNenhumaSessaoPesagemSelecionada),Toast.LENGTH_SHORT).show() ;
                    else if (Gravar(editTAG_Brinco.getText().toString(), labePeso.getText().toString()) && !id_modo.equals("none"))  editTAG_Brinco.setText("") ;
                }

            } //onclick
        });


    };






    //------------------------------------------
    private void  CarregaPreferencias()   {
        // Reads all settings from the "terminal_acores" preferences file; defaults apply when a
        // key is missing.
        SharedPreferences prefs = getSharedPreferences("terminal_acores", MODE_PRIVATE);

        id_modo  =  prefs.getString("input_busca_id", "brinco") ;
        // For example "tag" sets bTag true and loads the reader address, while "brinco" and "none"
        // leave it false and skip the reader.
        if (id_modo.equals("brinco") || id_modo.equals("none")) bTag = false;
        else bTag = true;

        sMAC_IndicadorBLE1  =  prefs.getString("mac_indicador_ble", null) ;
        sMAC_IndicadorBLE2  =  prefs.getString("mac_indicador_ble2", null) ;
        if (bTag) sMAC_Leitor = prefs.getString("mac_leitor", null);

        rDosagemVermifugo = prefs.getFloat("dosagem_vermifugo", 0);

        bExibeGPD = prefs.getBoolean("exibir_gpd", false);

        bSessaoPesagem = prefs.getBoolean("sessao_pesagem", false);
        // Defaults to 100, so without a setting the discounted arrobas equal the plain arrobas.
        rRedimentoCarcaca = prefs.getFloat("rendimento_carcaca", 100);
    }
    /**
     * Applies the fonts and also assigns the view fields used elsewhere; it must run before the
     * click handlers or the Handler touch those fields.
     */
    private void  AjustaFont()   {
        TextView label  ;

        Typeface montserratregular = Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");
        Typeface opensansregular = Typeface.createFromAsset(getAssets(), "fonts/opensansregular.ttf");
        Typeface opensansbold = Typeface.createFromAsset(getAssets(), "fonts/opensansbold.ttf");

        label = (TextView) findViewById(R.id.labePO2_PesoArroba);            label.setTypeface(montserratregular);
        label = (TextView) findViewById(R.id.labePO2_PesoArrobaDesc);        label.setTypeface(montserratregular);
        label = (TextView) findViewById(R.id.labePO2_Dosagem);               label.setTypeface(montserratregular);
        labeApontamentos = (TextView) findViewById(R.id.labePO2_Apontamentos);        labeApontamentos.setTypeface(montserratregular);

        editTAG_Brinco = (EditText) findViewById(R.id.editPO2_BrincoTAG);     editTAG_Brinco.setTypeface(montserratregular);
        // In counting mode the identifier field shows a fixed placeholder and is disabled, so
        // Gravar always sees a non-empty identifier.
        if (id_modo.equals("none")) {
            editTAG_Brinco.setText("- - - - - - ");
            editTAG_Brinco.setEnabled(false);
        }

        label = (TextView) findViewById(R.id.labePO2_Identificacao);      label.setTypeface(montserratregular);

        label = (TextView) findViewById(R.id.editPO2_BrincoTAG);          label.setTypeface(montserratregular);
        label = (TextView) findViewById(R.id.labePO2_ApontamentosTitulo); label.setTypeface(montserratregular);
        label = (TextView) findViewById(R.id.labePO2_KGUnidade);          label.setTypeface(montserratregular);

        labePesoArrobas = (TextView) findViewById(R.id.labePO2_PesoIndica);        labePesoArrobas.setTypeface(opensansregular);
        labe_PesoIndicaDescont = (TextView) findViewById(R.id.labePO2_PesoIndicaDescont);     labe_PesoIndicaDescont.setTypeface(opensansregular);
        labe_DosagemIndica     = (TextView) findViewById(R.id.labePO2_DosagemIndica);         labe_DosagemIndica.setTypeface(opensansregular);
        labePeso               = (TextView) findViewById(R.id.labePO2_PesagemValor);        labePeso.setTypeface(opensansbold);
    }

    /**
     * Asks for confirmation instead of closing at once; only the yes button calls finish, which
     * leads to onDestroy and the release of both links.
     */
    @Override
    public void onBackPressed  ()   {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialogo_sim_nao);
        dialog.setTitle(getResources().getText(R.string.strConfirmacao));
        TextView txt = (TextView) dialog.findViewById(R.id.labeSN_Aviso);
        txt.setText(getResources().getText(R.string.strConfirmaFinalizarPesagem));

        Button btunSim, btunNao;

        btunSim = (Button) dialog.findViewById(R.id.btunSN_OP_Sim);
        btunSim.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
                finish();
            }
        });

        btunNao = (Button) dialog.findViewById(R.id.butnSN_OP_Nao);
        btunNao.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.show();
    };

    @Override
    protected void onDestroy ()   {
        // The flag is set before the links are closed so the polling loop stops on its next check
        // instead of working on a closed connection.
        bSaindo= true ;
        comunicaoIndicadorBLE.DesconectarServico() ;
        desconectar() ;
        super.onDestroy();
    }
    /**
     * Closes the reader socket and drops the references; with no reader this does nothing.
     */
    private void desconectar ()   {
        if (BT_Device != null)  {
            BT_Device.DesconectarSocket() ;
            BT_Device  = null ;
            if (mBluetoothAdapter!= null)
                mBluetoothAdapter = null;
        }
    }

    /**
     * Called by hand from OnCliqueMenu on the popup's menu as well, so these enable rules also
     * apply to the popup.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.miteMPO_AtrbuirIdEletronico) ;
        // The electronic-ID item is always disabled here, whatever the mode.
        item.setEnabled(false);

        // Items that need an identified animal are enabled only when the mode is not "none".
        boolean bModoTag = !id_modo.equals("none") ;
        item = menu.findItem(R.id.miteMPO_Apontamentos) ;
        item.setEnabled(bModoTag);
        item = menu.findItem(R.id.miteMPO_Coberturas) ;
        item.setEnabled(bModoTag);
        item = menu.findItem(R.id.miteMPO_Diagnosticos) ;
        item.setEnabled(bModoTag);
        item = menu.findItem(R.id.miteMPO_Partos) ;
        item.setEnabled(bModoTag);

        item = menu.findItem(R.id.miteMPO_EditarAnimalInformado) ;
        item.setEnabled(bModoTag);

        item = menu.findItem(R.id.miteMPO_ZerarApontamentosDiversos) ;
        item.setEnabled(bModoTag);

        return super.onPrepareOptionsMenu(menu);
    }

    @SuppressWarnings("deprecation")
    private class OnCliqueMenu implements ImageButton.OnClickListener {
        public void onClick(View v) {
            PopupMenu popup = new PopupMenu(PesagemOnLineBLE.this, butnMenu);
            popup.getMenuInflater().inflate(R.menu.menu_pesagem_online, popup.getMenu());

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.miteMPO_AtrbuirIdEletronico : {
                            // Passes the identifier currently in the field as the tag to assign;
                            // an empty field only shows a message.
                            if (!editTAG_Brinco.getText().toString().matches("")) { atribuirIDEletronico(editTAG_Brinco.getText().toString()) ; }
                            else Toast.makeText(PesagemOnLineBLE.this, getResources().getString(R.string.strSemIdEletronico), Toast.LENGTH_SHORT).show();
                            return true;
                        }

                        case R.id.miteMPO_Apontamentos : {
                            String sTitulo = getResources().getString(R.string.strApontamentosDiversos);
                            Intent it1 = new Intent(getBaseContext(), CadastroAuxiliarResultado.class);
                            // Table 7 is the events table; onActivityResult checks the same value
                            // before taking the returned code.
                            it1.putExtra("ptabela", 7);
                            it1.putExtra("ptitulo", sTitulo);
                            it1.putExtra("com_result", true);

                            startActivityForResult(it1, mRequestCodeApontamento);
                            return true;
                        }
                        // The three reproductive items share apontarReprodutivo, which picks the
                        // target screen from the item id.
                        case R.id.miteMPO_Partos     : apontarReprodutivo(R.id.miteMPO_Partos) ; return true;
                        case R.id.miteMPO_Diagnosticos     : apontarReprodutivo(R.id.miteMPO_Diagnosticos) ; return true;
                        case R.id.miteMPO_Coberturas    :    apontarReprodutivo(R.id.miteMPO_Coberturas) ; return true;

                        case R.id.miteMPO_EditarAnimalInformado : editarAnimalInformado() ; return true;

                        case R.id.miteMPO_ZerarEstatisticas :
                            Dialog dialog = new Dialog(PesagemOnLineBLE.this);
                            dialog.setContentView(R.layout.dialogo_sim_nao);
                            dialog.setTitle(getResources().getText(R.string.strConfirmacao));
                            TextView txt = (TextView) dialog.findViewById(R.id.labeSN_Aviso);
                            txt.setText(getResources().getText(R.string.strZerarEstatisticas)  + "?");

                            Button btunSim, btunNao;

                            btunSim = (Button) dialog.findViewById(R.id.btunSN_OP_Sim);
                            btunSim.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v)
                                {
                                    // Clears memory and the saved file so the next weight starts
                                    // the statistics from scratch.
                                    zerarEstatisticas() ;
                                    Toast.makeText(getBaseContext(), getResources().getText(R.string.strEstatisticasZeradas), Toast.LENGTH_SHORT).show() ;
                                    dialog.dismiss();
                                }
                            });

                            btunNao = (Button) dialog.findViewById(R.id.butnSN_OP_Nao);
                            btunNao.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v)
                                {
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();

                            return true;

                        case R.id.miteMPO_ZerarApontamentosDiversos : {
                            zerarApontamentosDiveros(); //zera eventos e limpa label
                            return true;
                        }

                        case R.id.miteMPO_Estatisticas : exibirEstatisticas() ; return true;

                        case R.id.miteMPO_Excluir : {
                            // A zero id means no weight was recorded yet or the last one was
                            // already deleted.
                            if (iUltimoPeso == 0)
                                Toast.makeText(getBaseContext(), getResources().getText(R.string.strNaoHaUltimoPesoParaExcluir), Toast.LENGTH_SHORT).show();
                            else {
                                Dialog dialog2 = new Dialog(PesagemOnLineBLE.this);
                                dialog2.setContentView(R.layout.dialogo_sim_nao);
                                dialog2.setTitle(getResources().getText(R.string.strConfirmacao));
                                TextView txt2 = (TextView) dialog2.findViewById(R.id.labeSN_Aviso);
                                txt2.setText(getResources().getText(R.string.strExcluirUltimoPesoConfirma));


                                btunSim = (Button) dialog2.findViewById(R.id.btunSN_OP_Sim);
                                btunSim.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        // Deletion counts as successful only when the database
                                        // reports exactly one affected row; the id is then reset
                                        // so the same record cannot be deleted twice.
                                        int result = excluirPeso(iUltimoPeso);
                                        if (result == 1) {
                                            iUltimoPeso = 0;
                                            Toast.makeText(getBaseContext(), getResources().getText(R.string.strUltimoPesoExcComSucesso), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getBaseContext(), getResources().getText(R.string.strErroExcluirUltimoPeso), Toast.LENGTH_SHORT).show();
                                        }
                                        dialog2.dismiss();
                                    }
                                });

                                btunNao = (Button) dialog2.findViewById(R.id.butnSN_OP_Nao);
                                btunNao.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        dialog2.dismiss();
                                    }
                                });

                                dialog2.show();
                            }
                            return true;
                        }

                        case R.id.miteMPO_SessaoPesagem :    lista_sessoes_em_aberto() ;  return true;

                        default: return false;
                    }
                }
            });

            // Applies the enable rules to the freshly inflated popup menu before showing it.
            onPrepareOptionsMenu(popup.getMenu());

            popup.show();
        }
    }

    //Função para gravar o peso. Qndo válido animal cadastrado então gravar e retorna true
    private  boolean  Gravar (String sAnimal, String peso_txt)   {

        float peso = 0f ;

        // A weight text that fails to parse becomes 0 and nothing is saved.
        if (peso_txt.length() > 0) {
            try{
                peso = Float.parseFloat(peso_txt.toString());
            }catch (Exception e){
                peso = 0f ;
            }
        }

        boolean bResult = false ;
        int ianimal = 0;
        PesagemSQL dsPesagem = null ;
        String ifg_regime ;
        int pesagem_result;


        //Abre data base....
        MeuDBHandler dbHandler = new MeuDBHandler(getBaseContext(), null, null, 1);

        AnimalSQL dsAnimal = new AnimalSQL();

        // Tag mode searches the identifier as an electronic tag, brinco mode as a visual ear tag,
        // and "none" creates a new anonymous animal for every weighing.
        if (!id_modo.equals("none"))  {
            if (bTag)  {
                ianimal = dsAnimal.buscarIDAnimal(dbHandler, sAnimal, null, null);
                Log.d(LogClasse, "Procurando por tag " + sAnimal + " encontrado result: " + ianimal);
            }
            else  {
                ianimal = dsAnimal.buscarIDAnimal(dbHandler, null, sAnimal, null);
                Log.d(LogClasse, "Procurando por brinco " + sAnimal + " encontrado result: " + ianimal);
            }
        }
        else  {
            ianimal = dsAnimal.incluir_anonimo(dbHandler, sFazenda);
        }

        // An animal not found is offered for registration; the weight itself is not recorded here
        // and has to be recorded again after the animal exists.
        if (ianimal == 0)   {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialogo_sim_nao);
            dialog.setTitle(getResources().getText(R.string.strConfirmacao) );
            final TextView txt = (TextView) dialog.findViewById(R.id.labeSN_Aviso);
            txt.setText(getResources().getText(R.string.strAnimalNaoCadastradoCadAgora));

            Button btunSim, btunNao;

            final String tag = sAnimal;
            final String brinco = sAnimal;

            btunSim = (Button) dialog.findViewById(R.id.btunSN_OP_Sim);
            btunSim.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent it1 = new Intent(getBaseContext(), AnimalInclusaoEdicaoExclusao.class);
                    it1.putExtra("ptitulo", getResources().getString(R.string.strIncluirAnimal));
                    it1.putExtra("pfaz", sFazenda); //fazenda

                    // Only "tag" mode sends the value as a tag; every other mode sends it as a
                    // visual ear tag.
                    if (id_modo.equals("tag")) it1.putExtra("ptag", tag);
                    else it1.putExtra("pbrinco", brinco);

                    it1.putExtra("id_modo", id_modo);
                    // Tells the registration screen it was opened from live weighing.
                    it1.putExtra("psender_po", true); //sender é Pesagem online

                    startActivity(it1);
                    dialog.dismiss();
                }
            });

            btunNao = (Button) dialog.findViewById(R.id.butnSN_OP_Nao);
            btunNao.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();


        }


        //Se tem peso válido e animal válido então salva dads de pesagem...
        if (peso > 0f  && ianimal > 0) {

            dsPesagem = new PesagemSQL();

            Pesagem dados = new Pesagem();

            ifg_regime = dsAnimal.buscarRegime(dbHandler, ianimal);
            dados.set_regime(ifg_regime);
            // With sessions disabled this is the default 1; otherwise it is the session chosen in
            // the list.
            dados.set_fg_sessao(ifg_sessao_pesagem);//gravar numa sessao em aberto
            dados.set_fg_animal(ianimal);
            dados.set_data(RepositorioFuncoes.RetornaUSDataCorrente()); // data
            dados.set_peso(peso);

            // A positive return is the new row id; it is kept so the delete menu item can remove
            // exactly this row.
            pesagem_result = dsPesagem.incluir_pesagem(dbHandler, dados); //result retorna id de inserção

            if (pesagem_result > 0) {
                Toast.makeText(getBaseContext(), getResources().getText(R.string.strPesoSalvoComSucesso).toString() + pesagem_result, Toast.LENGTH_SHORT).show();
                bResult = true;
                iUltimoPeso = pesagem_result;

                //salvar estatisticas
                salvarEstatisticas(peso) ;

                // Pending events are saved for this animal but not cleared, so they apply to every
                // following animal until reset from the menu.
                if (!vetor_eventos.isEmpty()) salvarApontamentosDiversos(dbHandler,ianimal) ;
            } else Toast.makeText(getBaseContext(), getResources().getText(R.string.strPesoNaoFoiSalvo), Toast.LENGTH_SHORT).show();


        }

        //Exibir GPD
        if (dsPesagem != null && bResult && bExibeGPD) {
            rGPDUltimoAnimal = dsPesagem.pesoGPD(dbHandler, ianimal, peso) ;
            String sMsg = "GPD " +RepositorioFuncoes.FormataDecimal(rGPDUltimoAnimal,"0.00") + " kg" ;
            Toast.makeText(getBaseContext(), sMsg.toString(), Toast.LENGTH_LONG).show() ;
        }


        return bResult ;

    }


    /**
     * Reuses one Evento object, changing only the code, and inserts one row per pending code for
     * the same animal.
     */
    public void  salvarApontamentosDiversos(MeuDBHandler db, int _fg_animal) {

        Evento dados = new Evento();

        dados.set_fg_animal(_fg_animal);

        EventosSQL dsEvento = new EventosSQL() ;

        for (int i= 0; i < vetor_eventos.size(); i++){
            dados.set_codigo(vetor_eventos.get(i).toString());
            dsEvento.incluir_evento(db, dados);
        }

    } //salvarApontamentosDiversos

    /**
     * Updates the running values and rewrites the whole file. For example, 400 kg then 500 kg
     * gives count 2, total 900, mean 450, largest 500 and smallest 400.
     */
    private void  salvarEstatisticas (float peso) {
        try {
            vEstatisticas[4] += 1;// acumula cabeças pesadas;
            vEstatisticas[3] = vEstatisticas[3] + peso; //acumula peso total
            vEstatisticas[2] = vEstatisticas[3] / vEstatisticas [4]; //média total de peso/cabeças
            if (peso > vEstatisticas[1]) vEstatisticas[1]=peso; //maior peso
            // A smallest value of 0 means no weight yet, so the first weight always becomes the
            // smallest.
            if (vEstatisticas[0] == 0 || peso < vEstatisticas[0]) vEstatisticas[0] = peso; //menor peso

            // MODE_PRIVATE overwrites the file, so it always holds the five current values, one
            // per line.
            FileOutputStream fOut = openFileOutput("estatisticas.txt",MODE_PRIVATE);

            String vStrings[]  = new String[] {"", "", "", "", ""};
            for (int i= 0; i < 5; i++){
                vStrings[i] = String.valueOf(vEstatisticas[i]) + "\n";
                fOut.write(vStrings[i].getBytes());
            }
            fOut.close();
        }
        catch(IOException e) {
            Log.e(LogClasse, e.getMessage(), e);
        }
    } //salvarEstatisticas

    /**
     * Restores the statistics saved by a previous run; without the file all values stay 0.
     */
    private void carregarEstatisticas() {
        File file = getFileStreamPath("estatisticas.txt");

        if (file.exists() == true) {
            try {
                FileInputStream fIn = openFileInput("estatisticas.txt");
                try (fIn) {
                    byte[] buffer = new byte[fIn.available()];
                    fIn.read(buffer);
                    // Splits on any line ending; the -1 limit keeps trailing empty strings, so a
                    // file with fewer than five values fails when parsing the empty entry instead
                    // of being padded.
                    String[] vStrings = new String(buffer).split("\\r\\n|\\r|\\n", -1);
                    for (int i = 0; i < 5; i++) {
                        try {
                            vEstatisticas[i] = Float.parseFloat(vStrings[i]);
                        } catch (Exception e) {
                            Log.e(LogClasse, e.getMessage());
                            // Stops at the first unreadable entry; values already parsed are kept
                            // and the remaining entries keep their earlier values.
                            break;
                        }
                    }
                } catch (IOException e) {
                    Log.e(LogClasse, e.getMessage());
                }
            } catch (FileNotFoundException e) {
                Log.e(LogClasse, e.getMessage());
            }
        }
    } //carregarEstatisticas

    /**
     * Opens a reproductive record for the identified female; it also requires a displayed weight,
     * like the record button.
     */
    private void apontarReprodutivo(int iMenuId)   {
            Intent it = null ;

            if (editTAG_Brinco.getText().toString().length() == 0 || labePeso.getText().toString().length() == 0 )
                Toast.makeText(getBaseContext(), getResources().getText(R.string.strIdentificacaoNaoInformada) , Toast.LENGTH_SHORT).show();
            else
            {
                //Localizar animal...
                String sBrinco = editTAG_Brinco.getText().toString();

                MeuDBHandler dbHandler = new MeuDBHandler(getBaseContext(), null, null, 1);
                AnimalSQL dsAnimal = new AnimalSQL() ;
                // The typed text is searched as a visual ear tag restricted to sex "F"; an empty
                // result means no female with that ear tag.
                String vaca_brinco = dsAnimal.buscarBrinco(dbHandler, null, sBrinco, "F") ;

                if (vaca_brinco.toString().length()==0) Toast.makeText(getBaseContext(), getResources().getText(R.string.strSexoFemea) + " " + sBrinco + " " + getResources().getText(R.string.strNaoCadastrada),Toast.LENGTH_SHORT).show();
                else{

                    switch (iMenuId) {
                        // Each menu id maps to one screen; any other id leaves the intent null and
                        // nothing is opened.
                        case R.id.miteMPO_Partos :    it = new Intent(getBaseContext(), PartoInclusaoExclusao.class) ;     break;
                        case R.id.miteMPO_Diagnosticos :  it = new Intent(getBaseContext(), DiagnosticoInclusaoExclusao.class) ;  break;
                        case R.id.miteMPO_Coberturas :      it = new Intent(getBaseContext(), CoberturaInclusaoExclusao.class);       break;
                    }

                    if (it != null) {
                        // The found ear tag is passed on so the target screen starts with that
                        // female.
                        it.putExtra("p_vaca_brinco", vaca_brinco) ;
                        startActivity(it);
                    }
                }

            }

        }   //apontarReprodutivo


    /**
     * Clears the values and the saved file together, so a restart does not bring the old figures
     * back.
     */
    private void zerarEstatisticas(){
        for (int i = 0; i < 5; ++i) vEstatisticas[i] = 0 ;
        rGPDUltimoAnimal = 0;
        deleteFile("estatisticas.txt") ;
    }

    /**
     * Shows smallest, largest, mean, total and count with one decimal, plus the last daily gain
     * with two decimals.
     */
    private void exibirEstatisticas() {

        String sTexto = getResources().getText(R.string.strMenor).toString() + " : " + RepositorioFuncoes.FormataComUmaCasa(vEstatisticas[0]) + "\n";
        sTexto += getResources().getText(R.string.strMaior).toString() + " : " + RepositorioFuncoes.FormataComUmaCasa(vEstatisticas[1]) + "\n";
        sTexto += getResources().getText(R.string.strMedia).toString() + " : " + RepositorioFuncoes.FormataComUmaCasa(vEstatisticas[2]) + "\n";
        sTexto += getResources().getText(R.string.strTotal).toString() + " : " + RepositorioFuncoes.FormataComUmaCasa(vEstatisticas[3]) + "\n";
        sTexto += getResources().getText(R.string.strContagem).toString() + " : " + RepositorioFuncoes.FormataComUmaCasa(vEstatisticas[4]) + "\n";

        sTexto += getResources().getText(R.string.strGPDUltimoAnimal).toString() + " " + RepositorioFuncoes.FormataDecimal(rGPDUltimoAnimal,"0.00") + " kg";

        final Dialog dialog = new Dialog(PesagemOnLineBLE.this);
        dialog.setContentView(R.layout.dialog_ok);
        dialog.setTitle(getResources().getText(R.string.strEstatisticas));
        TextView txt = (TextView) dialog.findViewById(R.id.labeDOK_Aviso);
        txt.setText(sTexto.toString());
        Button btunOK = (Button) dialog.findViewById(R.id.btunDOK_OK);

        btunOK.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.show();
    };


    /**
     * Clears the events label and the pending codes together so the display matches what will be
     * saved.
     */
    private void zerarApontamentosDiveros(){
        labeApontamentos.setText("");
        vetor_eventos.clear();
    }


    /**
     * Deletes the weighing row with the given id and returns the database result, which the caller
     * compares with 1.
     */
    private int excluirPeso(int fg_pesagem){
        MeuDBHandler dbHandler = new MeuDBHandler(getBaseContext(), null, null, 1);
        PesagemSQL dsPesagem = new PesagemSQL();
        int result = dsPesagem.excluirPesagem(dbHandler, fg_pesagem);

        return result;
    }

    /**
     * Uses the same tag or ear-tag lookup as Gravar and opens the animal screen in edit mode with
     * the found id.
     */
    private void editarAnimalInformado() {
        if (editTAG_Brinco.getText().toString().length() == 0)
            Toast.makeText(getBaseContext(), getResources().getText(R.string.strIdentificacaoNaoInformada) , Toast.LENGTH_SHORT).show();

        else{
            String idAnimal = editTAG_Brinco.getText().toString();

            int ianimal = 0 ;
            MeuDBHandler dbHandler = new MeuDBHandler(getBaseContext(), null, null, 1);
            AnimalSQL dsAnimal = new AnimalSQL();


            if (bTag)  {
                ianimal = dsAnimal.buscarIDAnimal(dbHandler, idAnimal, null, null);
                Log.d(LogClasse, "Procurando por tag " + idAnimal + " encontrado result: " + ianimal);
            }
            else  {
                ianimal = dsAnimal.buscarIDAnimal(dbHandler, null, idAnimal, null);
                Log.d(LogClasse, "Procurando por brinco " + idAnimal + " encontrado result: " + ianimal);
            }

            if (ianimal != 0){
                Intent itEditarAnimal = new Intent(getBaseContext(), AnimalInclusaoEdicaoExclusao.class) ;

                itEditarAnimal.putExtra("ptitulo", getResources().getString(R.string.strCadastroAnimal));
                // The id is sent as a long, the type the edit screen reads.
                itEditarAnimal.putExtra("p_id", (long) ianimal);
                startActivity(itEditarAnimal) ;
            }
            else Toast.makeText(getBaseContext(), "Animal informado não consta!", Toast.LENGTH_LONG).show();
        }
    } //editarAnimalInformado


    /**
     * Links a tag to an existing animal: the user types the visual ear tag, it is looked up, and
     * on success sTAG is stored for that animal.
     */
    private void atribuirIDEletronico(final String sTAG){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getText(R.string.strInformeBrincoVisual));
        final EditText editInput = new EditText(this);
        editInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        builder.setView(editInput);
        builder.setPositiveButton(getResources().getString(R.string.strProsseguir), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Ok
                Editable sBrincoAnimal = editInput.getText();

                MeuDBHandler dbHandler = new MeuDBHandler(getBaseContext(), null, null, 1);
                AnimalSQL dsAnimal = new AnimalSQL();
                //verificar se o brinco consta no banco de dados
                int ianimal = dsAnimal.buscarIDAnimal(dbHandler, null, sBrincoAnimal.toString(), null);

                if (ianimal == 0) Toast.makeText(PesagemOnLineBLE.this, getResources().getString(R.string.strAnimalNaoLocalizado), Toast.LENGTH_LONG).show();
                else{
                    dsAnimal.atribuir_tag(dbHandler, ianimal, sTAG);
                    Toast.makeText(PesagemOnLineBLE.this, getResources().getString(R.string.strOK) + ":" + sBrincoAnimal.toString() + "/" + sTAG, Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.strCancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Cancel
            }
        });
        builder.show();
    }

    /**
     * Opens the session list for a result; onActivityResult reads the chosen id and name.
     */
    private void lista_sessoes_em_aberto()   {
        Log.i(LogClasse, "bOnResumeOK") ;
        Intent it2 = new Intent(getBaseContext(), SessaoPesagemPesquisaResultado.class) ;
        it2.putExtra("psender", "PesagemOnLineBLE.class") ; //quem chamou
        startActivityForResult(it2,mRequistCodeSessaoPesagem) ;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==mRequestCodeApontamento ||  requestCode==mRequistCodeSessaoPesagem){
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {

                    // Each returned code is added only if it is not already pending, and the label
                    // gets the code followed by a space.
                    if (requestCode==mRequestCodeApontamento && extras.getInt("ptabela") == 7)   {
                        String sRetono = extras.getString("retorno");

                        if(vetor_eventos.indexOf(sRetono.toString()) == -1) {
                            vetor_eventos.add(sRetono.toString());
                            String sMsg = labeApontamentos.getText().toString();
                            labeApontamentos.setText(sMsg.toString() + " " + sRetono.toString() + " ");
                        }
                    }


                    if (requestCode == mRequistCodeSessaoPesagem )   {
                        // Only a positive id replaces the current session; 0 means nothing was
                        // chosen and the earlier session stays.
                        if (extras.getLong("p_id") > 0)   {
                            // The long id is narrowed to int to match ifg_sessao_pesagem.
                            ifg_sessao_pesagem = (int) extras.getLong("p_id") ;
                            sSessao_Pesagem_Nome = extras.getString("psessao_nome") ;
                            Toast.makeText(getBaseContext(),sSessao_Pesagem_Nome.toString(), Toast.LENGTH_SHORT ).show();
                        }
                        else Log.i(LogClasse, "psessao_pessagem=" + 0) ;
                    }

                } //extras!=null

            } //data!=null
        }

    } //onActivityResult


    //---------------------------------------------------------------------------
    //---------------------------------------------------------------------------
    //---------------------------------------------------------------------------
    private void AbrirCanalLeitor ()   {

        // In non-tag modes the reader address is null and fails this check, so the warning toast
        // appears in those modes too.
        if (BluetoothAdapter.checkBluetoothAddress(sMAC_Leitor))   {
            Log.d(LogClasse, "Mac de leitor válido");
            ConectarLeitor(sMAC_Leitor) ;
        }
        else {
            Log.d(LogClasse, "Falha na conexão com Leitor");
            Toast.makeText(getBaseContext(), getResources().getText(R.string.strMAC_Leitor) + "?", Toast.LENGTH_LONG).show();
        }

    } //AbrirCanalLeitor

    /**
     * Opens the reader only when the default adapter exists and is enabled; otherwise BT_Device
     * stays null and the polling loop skips tag reading.
     */
    private void ConectarLeitor(String sMAC) {

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter != null)
            if (mBluetoothAdapter.isEnabled() )   {
                Log.d(LogClasse, "Bluetooth Adapter obtido!");
                BluetoothDevice device  = mBluetoothAdapter.getRemoteDevice(sMAC);
                if (device != null)    {
                    BT_Device = new DeviceRemoto(device);
                    if (BT_Device != null) {
                        Log.d(LogClasse, "Objeto Conectar Bastão não é nulo");
                        // The result only chooses the toast text; BT_Device is kept either way and
                        // the loop later checks getHaConectividade before reading.
                        if (BT_Device.ConectarSocket() == true)
                            Toast.makeText(getBaseContext(), getResources().getText(R.string.strMAC_Leitor) + " conectado" , Toast.LENGTH_LONG).show();
                        else Toast.makeText(getBaseContext(), getResources().getText(R.string.strMAC_Leitor) + " não conectado" , Toast.LENGTH_LONG).show();
                    }
                }
            }

    } // ConectarLeitor

    /**
     * Returns the received bytes as text, or an empty string when there is no reader or the first
     * byte is 0, which the caller treats as nothing read.
     */
    private String rx_leitor() {
        if (BT_Device != null) {
            byte[] bBuffer = BT_Device.RX() ;
            if (bBuffer[0] != 0) return (new String(bBuffer));
            else return ("") ;
        }
        else return ("") ;
    } //rx_leitor


    //---------------------------------------------------------------------------
    private void AbrirCanaisBLE ()    {

        // The service is started before the thread so that ConectarServico has something to
        // connect through.
        comunicaoIndicadorBLE.SobeService();

        final Thread t = new Thread()   {
            @Override
            public void run() {
                // Up to five attempts with a 2 second wait before each, so the connection has
                // about 10 seconds plus the attempt time before being given up.
                int iTentativas = 5 ;
                boolean bConectado = false ;
                // aguarda 2 s antes de cada tentativa de conexão
                while (bConectado == false && iTentativas > 0) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    bConectado = comunicaoIndicadorBLE.ConectarServico(sMAC_IndicadorBLE1);
                    iTentativas--;
                }

                // Failure is only flagged; the polling loop sees the flag and ends, leaving the
                // display without live readings.
                if (bConectado == false) {
                    Log.i(LogClasse, "Falhou conexão com BPB 085 IOT");
                    falhouConexaoComBLE = true;
                } //if não conectado

            } //run

        }  ;  //Thread

        t.start();

    } //AbrirCanaisBLE

    /**
     * Starts the polling thread; the UI is only updated through handlerInterno, never from this
     * thread directly.
     */
    private void MonitorarServicoBLE ()    {

        final Thread t = new Thread(new Runnable()   {

            @SuppressLint("HandlerLeak")
            private final Handler handlerInterno = new Handler()  {

                @Override
                public void handleMessage (Message msg)
                {
                    Bundle bundle ;
                    String sPeso = null ;
                    String sRet_Tag = null ;
                    String sDesconexao ;

                    // Each message carries a single key, so only one of the branches below acts
                    // per message.
                    bundle = msg.getData();
                    sPeso = bundle.getString("retorna_peso");
                    if (sPeso != null) {
                        labePeso.setText(sPeso);


                        //ArrobasPeso
                        try {
                            // An arroba here is 15 kg. For example 450 kg gives 30 arrobas; with a
                            // 52 percent yield the discounted value is 15.6, and a dose setting of
                            // 1 gives 450 / 50 = 9.
                            Float arrobas = Float.valueOf(sPeso) / Constantes.Arroba;
                            DecimalFormat df = new DecimalFormat("#.##");
                            String strArrobas = df.format(arrobas);
                            labePesoArrobas.setText(strArrobas); // colocar numa label o valor da arroba.
                            Float peso_descontado = arrobas * (rRedimentoCarcaca / 100);
                            String StrPesoDescontado = df.format(peso_descontado);
                            //Calcular dosagem
                            Float dosagem_vermifugo_indica = (rDosagemVermifugo*Float.valueOf(sPeso)) / Constantes.Quilos50;
                            String StrDosagemVermifugo = df.format(dosagem_vermifugo_indica);

                            labe_PesoIndicaDescont.setText(StrPesoDescontado);
                            labe_DosagemIndica.setText(StrDosagemVermifugo);
                        } catch (Exception e) {
                            // Text that is not a number, such as the dash animation, ends up here,
                            // and the derived labels keep their last values.
                            Log.e(LogClasse, "Erro @=Conv(kg)");
                        }
                    }

                    String sStatus = bundle.getString("retorna_peso_status");
                    if (sStatus != null) {
                        // The local name hides the field, so the field is set explicitly; the
                        // record button reads it to demand a stable "E" reading.
                        PesagemOnLineBLE.this.sStatus = sStatus;
                        // The background is cleared first so that any status other than "E" or "Z"
                        // shows no colour.
                        layoutFundo.setBackgroundColor(Color.TRANSPARENT);
                        if (sStatus.toString().equals("E"))  layoutFundo.setBackgroundColor(getResources().getColor(R.color.colorFundoPO2PesagemE)) ;
                        if (sStatus.toString().equals("Z"))  layoutFundo.setBackgroundColor(getResources().getColor(R.color.colorFundoPO2PesagemZ)) ;
                    }

                    if (sStatus != null) {
                        // On "T" all values are replaced with dashes, so no stale weight stays
                        // visible.
                        if (sStatus.toString().equals("T")) {
                            labePeso.setText("--.-");
                            labe_PesoIndicaDescont.setText("--.-");
                            labePesoArrobas.setText("--.-");
                            labe_DosagemIndica.setText("--.-");
                        }
                    }

                    bundle = msg.getData();
                    sRet_Tag = bundle.getString("retorna_tag");
                    if (sRet_Tag != null) {
                        // A tag read by the stick reader replaces whatever identifier is in the
                        // field.
                        editTAG_Brinco.setText(sRet_Tag);

                    }


                    bundle = msg.getData();
                    sDesconexao = bundle.getString("sem_conexao"); //indica perda de conexão com o indicador
                    if (sDesconexao != null)  {
                        // Red marks a lost indicator link; the next status message clears or
                        // recolours it.
                        layoutFundo.setBackgroundColor(getResources().getColor(R.color.colorVermelha));
                    }

                    String sBattMsg = bundle.getString("retorna_bateria");
                    if (sBattMsg != null) {
                        // Only a "low" level raises a centred warning; other levels are ignored
                        // here.
                        if(sBattMsg.contains("low")){
                            Toast toast = Toast.makeText(PesagemOnLineBLE.this, "Bateria baixa!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }

                } //handleMessage

            }; //Handler


            @Override
            public void run()
            {
                String sTracos = "-";
                int count = 0;
                int cont_batt = 0;

                // Runs until the screen closes or the connection thread gives up; each pass polls
                // the indicator and then the reader.
                while (bSaindo == false && falhouConexaoComBLE == false) {
                    try {
                        if (comunicaoIndicadorBLE.isGattConectado()) {  //if gatt_conectado

                            // The counter starts at 0, so the battery is asked on the first
                            // connected pass; the next 600 passes send the regular command
                            // instead.
                            if (count <= 0) {
                                //pedir|ouvir BATT
                                comunicaoIndicadorBLE.pedeBateria();
                                count = intervalo_pedido_batt;
                            }
                            else {
                                comunicaoIndicadorBLE.enviaCMD();
                                count--;
                            }

                            //enviar msg de bateria
                            cont_batt++;
                            if (cont_batt % intervalo_mensagem_batt == 0) {
                                threadMsg("retorna_bateria", comunicaoIndicadorBLE.getBateriaNivel());
                                cont_batt = 0;
                            }

                            // Weight and status are posted on every connected pass; threadMsg
                            // drops empty values, so an empty reading leaves the last display in
                            // place.
                            threadMsg("retorna_peso", comunicaoIndicadorBLE.getPesoLido());
                            threadMsg("retorna_peso_status", comunicaoIndicadorBLE.getPesoStatus());
                            Thread.sleep(500);  //0,5s

                        }
                        else  { //gatt desconectado

                            Log.i(LogClasse, "MonitorarServicoBLE(" + Boolean.toString(comunicaoIndicadorBLE.isGattConectado()) + ")");
                            Log.i(LogClasse, "MonitorarServicoBLE()... aguardar 1 segundo");
                            threadMsg("sem_conexao", "gatt_disc"); //indica que o peso não esta sendo lido.
                            // The value sent is the one before the update, so the display cycles
                            // "-", "--" up to "------" and then back to "-", one step per second.
                            threadMsg("retorna_peso", sTracos.toString()); //exibe traços animados no lugar do peso
                            sTracos = sTracos.equals("------") ? "-" : sTracos + "-";
                            Thread.sleep(1000);//1 segundo

                        }

                        // Tags are read on every pass, connected or not, as long as the reader
                        // reports connectivity.
                        if (BT_Device != null) {
                            if (BT_Device.getHaConectividade() == true) {
                                String sRX_Leitor = rx_leitor();
                                if (sRX_Leitor != null) {
                                    if (sRX_Leitor.trim().length() > 0) {
                                        Log.d(LogClasse2, "Tag lido = " + sRX_Leitor);
                                        threadMsg("retorna_tag", sRX_Leitor) ;
                                    }
                                }
                            }
                        }


                    } catch (Throwable t) {
                        Log.i(LogClasse, "Thread  exception " + t);
                    }

                }

                Log.i(LogClasse, "threadMonitorarServico run() end");
            } // run()


            // Wraps one value under one key in a Bundle and sends it to handlerInterno; empty
            // values are not sent.
            private void threadMsg(String nome_objeto, String msg) {
                if ( msg.equals(null) == false && msg.equals("") == false ) {
                    Message msgObj = handlerInterno.obtainMessage();
                    Bundle b = new Bundle();
                    b.putString(nome_objeto, msg);
                    msgObj.setData(b);
                    handlerInterno.sendMessage(msgObj);
                } //if msg

            } //threadMsg

        }); //Runnnable() e Thread

        t.start();

    } //MonitorarServicoBLE


}
