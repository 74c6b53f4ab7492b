package br.com.ralveria.acrmc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.bd.sql.ExportaCSV;
import br.com.ralveria.funcoes.RepositorioFuncoes;

import java.io.File;
import java.util.ArrayList;

public class EnviarDadosPesquisa extends Activity {
    
	String sD1, sD2;
	EditText editData1, editData2, editEmail;
	final Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enviar_dados_pesquisa);
		
		// Seta o titulo
		TextView labeTitulo = (TextView)findViewById(R.id.labeCME_Titulo);
		labeTitulo.setText(getString(R.string.strEnviarDados));
		
		// Seta a data inicial, com a data atual
		editData1 = (EditText)findViewById(R.id.editEDP_DataInicial);
		// Both dates start as today, so the default range covers a single day.
		editData1.setText(RepositorioFuncoes.retornaBRData());
		
		// Seta a data final, com a data atual
		editData2 = (EditText)findViewById(R.id.editEDP_DataFinal);
		editData2.setText(RepositorioFuncoes.retornaBRData());
		
		// Listener para fazer as barras em uma das datas
		editData1.addTextChangedListener(TextWatcherGenerico);
		editData2.addTextChangedListener(TextWatcherGenerico);
		
		// E-mail do usuario
		SharedPreferences settings = getSharedPreferences("terminal_acores", Context.MODE_PRIVATE);
	    // When no e-mail has been saved yet the field shows this placeholder address.
	    String meuEmail = settings.getString("email", "correio@exemplo.com.br");
		editEmail = (EditText)findViewById(R.id.editEDP_email);
		editEmail.setText(meuEmail.toString());
		
		// Prossegue
		Button btProseguir = (Button)findViewById(R.id.butnEDP_Prosseguir);
		btProseguir.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dates are stored in fields because the confirmation dialog's listener reads
				// them later, after this handler has returned.
				sD1 = editData1.getText().toString();
				Boolean dv1 = RepositorioFuncoes.DataValida(sD1, "dd/MM/yyyy");
				sD2 = editData2.getText().toString();
				Boolean dv2 = RepositorioFuncoes.DataValida(sD2, "dd/MM/yyyy");
				// Both dates must parse as dd/MM/yyyy; if either fails nothing is exported and
				// only an error toast is shown.
				if(dv1 && dv2) {
					
					// Dialogo de confirmacao
					final Dialog dialog = new Dialog(context);
					dialog.setContentView(R.layout.dialogo_sim_nao);
		            dialog.setTitle(getResources().getText(R.string.strConfirmacao));
					
		            // Define o texto do dialogo
		            TextView labelTxt = (TextView)dialog.findViewById(R.id.labeSN_Aviso);
		            labelTxt.setText(getResources().getText(R.string.strConfirmaEnviarDados));
		            
		            // O botao Sim - Exporta os dados e dispara os emails
		            Button btSim = (Button)dialog.findViewById(R.id.btunSN_OP_Sim);
					btSim.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
				            dialog.dismiss();
				            // Exporta os dados
							ExportaCSV exportCSV = new ExportaCSV(sD1, sD2, editEmail.getText().toString());
							// A new handler is built on every confirmation; passing null for name
							// and factory leaves the choice of database to MeuDBHandler.
							MeuDBHandler bd = new MeuDBHandler(EnviarDadosPesquisa.this.getBaseContext(), null, null, 1);
							// All eight exports run on the UI thread before the e-mail is built,
							// so the CSV files exist by the time enviar_arquivos checks for them.
							exportCSV.exportaCadastrosAuxiliares(bd);
							exportCSV.exportaAnimais(bd);
							exportCSV.exportaPesagens(bd);
							exportCSV.exportaSessaoPesagens(bd);
							exportCSV.exportaApontamentos(bd);
							exportCSV.exportaCoberturas(bd);
							exportCSV.exportaDiagnosticos(bd);
							exportCSV.exportaPartos(bd);
							// Mensagem de sucesso
							Toast.makeText(EnviarDadosPesquisa.this.getBaseContext(), getResources().getText(R.string.strArquivosGerados), Toast.LENGTH_SHORT).show();
				            // Monta e-mail
							enviar_arquivos();  
				            // Encerra a atividade
				            finish();            
						}
					});
		            
		            // O botao Nao - Apenas fecha o dialogo
		            Button btNao = (Button)dialog.findViewById(R.id.butnSN_OP_Nao);
					btNao.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					// Mostra o dialogo
					dialog.show();
					
				} else {
					// Mensagem de erro
					Toast.makeText(getBaseContext(), getResources().getText(R.string.strAlgumaDataInvalida), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Shared by both date fields; it turns a trailing '.' into '/' so dates can be typed as
	 * dd.MM.yyyy on keypads without a slash.
	 */
	private TextWatcher TextWatcherGenerico = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	
        	//Check qual edit text esta
        	EditText ed = null;
			// Identifies which field fired by comparing hash codes of the text contents, so if
			// both fields hold the same text the first branch always wins and editData1 is
			// rewritten even when the edit was in editData2.
			if(editData1.getText().hashCode() == s.hashCode()) {
				ed = editData1;
			} else if(editData2.getText().hashCode() == s.hashCode()) {
				ed = editData2;
			}
			
			//Se o ultimo caracter for um ponto, substitui por uma barra
			if(ed != null && s.length() > 0 && s.toString().charAt(s.length() - 1) == '.') {
	    		String sData = s.toString().substring(0, s.length()-1) + "/";
	    		// setText re-enters this watcher; the recursion stops because the new last
	    		// character is '/', not '.'. Example: "12." becomes "12/", then the nested call
	    		// sees '/' and does nothing.
	    		ed.setText(sData.toString());
	    		// setText moves the cursor to the start, so it is put back at the end to let the
	    		// user keep typing after the inserted slash.
	    		ed.setSelection(ed.getText().length());
			}
        }
		@Override
	    public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	};
	
    /**
     * Builds one ACTION_SEND_MULTIPLE intent with every exported file that exists as an
     * attachment, addressed to the e-mail typed on this screen.
     */
    private void enviar_arquivos() {
    	//Cria o dialogo com a lista de opcoes de aplicativos que podem ser usados para enviar o email, e envia o email
    	//--------------------------------------------------------------------------------------------------------------
        Intent enviaEmail = new Intent(Intent.ACTION_SEND_MULTIPLE);
        String endereco_destinatario = editEmail.getText().toString();
        String assunto = "ACR Manejo Control";
        String corpo_do_email = getResources().getString(R.string.strArquivosEmAnexo);
        enviaEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{endereco_destinatario});
        enviaEmail.putExtra(Intent.EXTRA_SUBJECT, assunto);
        enviaEmail.putExtra(Intent.EXTRA_TEXT, corpo_do_email);
        
        //Descobre o caminho onde se encontra o cartao de memoria SD
        //-----------------------------------------------------------
        File SDCardRoot = Environment.getExternalStorageDirectory();

        //Anexa o arquivo cabecario.txt (com informacoes sobre o arquivo gerado)
        //----------------------------------------------------------------------
        ArrayList<Uri> uris = new ArrayList<Uri>();
        String s_arq = null;
        s_arq = SDCardRoot.getAbsolutePath() + "/balancas_acores/arquivos/csv/cabecario.txt";
        File arquivo = new File(s_arq);
        // Missing files are skipped rather than failing, so the e-mail may go out with fewer
        // attachments, or none if no file was written.
        if(arquivo.exists()) {
        	// The path is wrapped in a content URI from the app's FileProvider so the receiving
        	// e-mail app can read the file; the authority string must match the provider declared
        	// for this app.
        	uris.add(FileProvider.getUriForFile(context, "br.com.ralveria.acrmc.provider", arquivo));
        }
        
        //Anexa o arquivo cadastros_auxiliares.csv
        //------------------------------------------------------------
        s_arq = SDCardRoot.getAbsolutePath() + "/balancas_acores/arquivos/csv/cadastros_auxiliares.csv";
        arquivo = new File(s_arq);
        if(arquivo.exists()) {
        	uris.add(FileProvider.getUriForFile(context, "br.com.ralveria.acrmc.provider", arquivo));
        }
                
        //Anexa o arquivo animais.csv
        //--------------------------------------------
        s_arq = SDCardRoot.getAbsolutePath() + "/balancas_acores/arquivos/csv/animais.csv";
        arquivo = new File(s_arq);
        if(arquivo.exists()) {
        	uris.add(FileProvider.getUriForFile(context, "br.com.ralveria.acrmc.provider", arquivo));
        }
        
        //Anexa o arquivo pesagens.csv
        //--------------------------------------------
        s_arq = SDCardRoot.getAbsolutePath() + "/balancas_acores/arquivos/csv/pesagens.csv";
        arquivo = new File(s_arq);
        if(arquivo.exists()) {
        	uris.add(FileProvider.getUriForFile(context, "br.com.ralveria.acrmc.provider", arquivo));
        }
        
        //Anexa o arquivo apontamentos.csv
        //--------------------------------------------
        s_arq = SDCardRoot.getAbsolutePath() + "/balancas_acores/arquivos/csv/apontamentos.csv";
        arquivo = new File(s_arq);
        if(arquivo.exists()) {
        	uris.add(FileProvider.getUriForFile(context, "br.com.ralveria.acrmc.provider", arquivo));
        }
        
        //Anexa o arquivo repro_coberturas.csv
        //--------------------------------------------
        s_arq = SDCardRoot.getAbsolutePath() + "/balancas_acores/arquivos/csv/repro_coberturas.csv";
        arquivo = new File(s_arq);
        if(arquivo.exists()) {
        	uris.add(FileProvider.getUriForFile(context, "br.com.ralveria.acrmc.provider", arquivo));
        }

        //Anexa o arquivo repro_diagnosticos.csv
        //--------------------------------------------
        s_arq = SDCardRoot.getAbsolutePath() + "/balancas_acores/arquivos/csv/repro_diagnosticos.csv";
        arquivo = new File(s_arq);
        if(arquivo.exists()) {
        	uris.add(FileProvider.getUriForFile(context, "br.com.ralveria.acrmc.provider", arquivo));
        }
        
        //Anexa o arquivo repro_partos.csv
        //--------------------------------------------
        s_arq = SDCardRoot.getAbsolutePath() + "/balancas_acores/arquivos/csv/repro_partos.csv";
        arquivo = new File(s_arq);
        if(arquivo.exists()) {
        	uris.add(FileProvider.getUriForFile(context, "br.com.ralveria.acrmc.provider", arquivo));
        }
        
        //Anexa o arquivo sessao_pesagens.csv
        //--------------------------------------------
        s_arq = SDCardRoot.getAbsolutePath() + "/balancas_acores/arquivos/csv/sessao_pesagens.csv";
        arquivo = new File(s_arq);
        if(arquivo.exists()) {
        	uris.add(FileProvider.getUriForFile(context, "br.com.ralveria.acrmc.provider", arquivo));
        }
        
        //Pega a lista de arquivos (baseda na lista "Uris")
        enviaEmail.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        
        //Define o tipo de email
        enviaEmail.setType("text/html");
        
        //Abre o seletor de aplicativos para envio
        startActivity(Intent.createChooser(enviaEmail, getResources().getText(R.string.strSelecioneModoEnvio)));
    }
}
