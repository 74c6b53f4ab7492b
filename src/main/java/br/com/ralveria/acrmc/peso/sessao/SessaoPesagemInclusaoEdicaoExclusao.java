/*
 * Adds, edits or deletes one weighing session, made of an opening date, a closing date and a
 * comment, and links to that session's weighing lists and statistics. onCreate sets the title from
 * "ptitulo". When "p_id" is positive it stores it in _chave and loads the record through Buscar;
 * otherwise it prefills the opening date. The _chave field is shared by every later action: the
 * menu links pass it as "sessao_pesagem", Gravar sets it as the record id when editing, and
 * Excluir deletes by it. Save, delete and cancel come from the gravar_cancelar_excluir menu, and
 * delete and cancel ask for yes/no confirmation first.
 */
package br.com.ralveria.acrmc.peso.sessao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralveria.acrmc.R;
import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.bd.sql.SessaoPesagemSQL;
import br.com.ralveria.acrmc.entidades.SessaoPesagem;
import br.com.ralveria.acrmc.peso.PesagemPesquisaResultado;
import br.com.ralveria.acrmc.peso.PesagemPesquisaResultadoDetalhado;
import br.com.ralveria.funcoes.RepositorioFuncoes;
import br.com.ralveria.funcoes.Constantes;

public class SessaoPesagemInclusaoEdicaoExclusao extends Activity {
	
    /**
     * Ids for the three menu items added in code: Menu.FIRST, Menu.FIRST+1 and Menu.FIRST+2.
     * onMenuItemSelected tells them apart from the inflated R.id items by value.
     */
    public static final int MENU_ADD1		= (Menu.FIRST);
    public static final int MENU_ADD2		= (Menu.FIRST+1);
    public static final int MENU_ADD3		= (Menu.FIRST+2);
    
	private EditText editAbertura;
	private EditText editFechamento;
	private EditText editComentario;
	
    /**
     * Key of the session being edited. 0 means a new session that has not been saved.
     */
    private int _chave=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sessao_pesagem_inclusao_edicao_exclusao);
		
		editAbertura = (EditText) findViewById(R.id.editSPCD_Abertura);
		editFechamento = (EditText) findViewById(R.id.editSPCD_Fechamento);
		editComentario = (EditText) findViewById(R.id.editSPCD_Comentario);
		
	    editAbertura.addTextChangedListener( TextWatcherGenerico );		
	    editFechamento.addTextChangedListener( TextWatcherGenerico );
		
	    Bundle b = getIntent().getExtras();
	    
	    // The title is replaced only when the "ptitulo" extra is present.
	    if (b.getString("ptitulo") != null ) {
    		
        	final TextView tv = (TextView)findViewById(R.id.labeCME_Titulo);
        	tv.setText(b.getString("ptitulo").toString());	    		
    	}
	    
	    // A missing "p_id" reads as 0 and takes the new-session path. When a key is present, the
	    // opening date is not prefilled and is left to Buscar.
	    if (b.getLong("p_id") > 0) {
	    	_chave = (int) b.getLong("p_id");
	    	Buscar();
	    } else {
	    	editAbertura.setText(RepositorioFuncoes.retornaBRData());
	    }
		
	}
	
	/**
	 * Loads the session for _chave and fills the three fields. If nothing is found, a toast is
	 * shown and the fields stay as they are, so the opening date is empty.
	 */
	private void Buscar() {
		
		MeuDBHandler dbHandler = null;	
		dbHandler = new MeuDBHandler(getBaseContext(), null, null, 1);			

		SessaoPesagem sessaoPesagem =  new SessaoPesagemSQL().buscarSessaoPesagem(dbHandler, _chave);
		
		if (sessaoPesagem != null)
		{
			editAbertura.setText(sessaoPesagem.get_data_abertura());
			editFechamento.setText(sessaoPesagem.get_data_finalizacao());
			editComentario.setText(sessaoPesagem.get_comentario());
		
		}
		else
		{
			Toast.makeText(getBaseContext(), getResources().getText(R.string.strSessaoNaoLocalizada), Toast.LENGTH_SHORT).show();			
		}	
		
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
        super.onCreateOptionsMenu(menu);
        
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.gravar_cancelar_excluir, menu);      

        // The two list items are labelled "<strPesagens>|<strPadrao>" and
        // "<strPesagens>|<strDetalhado>".
        String strPesagens = getResources().getString(R.string.strPesagens);
        String strOpcPadrao = strPesagens + "|" + getResources().getString(R.string.strPadrao);
        String strOpcDetalhado = strPesagens + "|" + getResources().getString(R.string.strDetalhado);
        String strOpcEstatisticas = getResources().getString(R.string.strEstatisticas);
                
        menu.add(Menu.NONE, MENU_ADD1, Menu.NONE, strOpcPadrao.toString());
        menu.add(Menu.NONE, MENU_ADD2, Menu.NONE, strOpcDetalhado.toString());
        menu.add(Menu.NONE, MENU_ADD3, Menu.NONE, strOpcEstatisticas.toString());
    	
        // Enabled only when an existing session is loaded, since a new session has no key to look
        // up yet.
        boolean blnPesagens = (_chave > 0 ? true : false);
    	// The item is picked by position: index 2 is the third item in menu order, where the
    	// inflated items come before the three added ones.
    	menu.getItem(2).setEnabled(blnPesagens);
    	        
        return true;
        
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	
    	switch (item.getItemId()) {
    		
    		case MENU_ADD1:
    			Intent intent = new Intent(getBaseContext(), PesagemPesquisaResultado.class);
				// The session sender tells the results screen it was opened from a session, unlike
				// the weighing search sender used by the search screen.
				intent.putExtra("sender", Constantes.iSenderPesquisarPesagemSessao);
				// _chave goes as "sessao_pesagem". For a session that has not been saved it is 0.
				intent.putExtra("sessao_pesagem", _chave);	        	    
    			startActivity(intent);    			
    			return true; 
			case MENU_ADD2:
					Intent iDetalhado = new Intent(getBaseContext(), PesagemPesquisaResultadoDetalhado.class);
					iDetalhado.putExtra("sessao_pesagem", _chave);	        	    
					startActivity(iDetalhado);    			
				return true;	
			case MENU_ADD3:
				// The statistics screen keeps its own key at 0 unless the value passed here is
				// positive.
				Intent iEstatisticas = new Intent(getBaseContext(), SessaoPesagemEstatisticas.class);
				iEstatisticas.putExtra("sessao_pesagem", _chave);	        	    
				startActivity(iEstatisticas);    			
			return true;		    			
    			    		    		    			
    		case R.id.miteOP3Gravar:
    			
    			Gravar();
    			return true;
    		case R.id.miteOP3Excluir:
    			
    			Excluir();
    			return true;    			
    		case R.id.miteOP3Cancelar:
    			
    			Cancelar();
    			return true;    			
    		default:
    			// Any item not matched above is passed to the base class.
    			return super.onMenuItemSelected(featureId, item);
    		
    	}
    	
    	
    }
    
    /**
     * Validates and saves the form. The opening date must match dd/MM/yyyy; the closing date may
     * be left empty. A result above 0 counts as success: it shows a toast and closes the screen.
     * Otherwise an error toast appears and the form stays open. Invalid dates open the OK dialog
     * instead.
     */
    private void Gravar() {
	
		
		Boolean blnValorValido = true;
		String strAbertura = editAbertura.getText().toString();
		String strFechamento = editFechamento.getText().toString();

		Boolean blnAberturaValida = false;
		Boolean blnFechamentoValida = false;
		
		blnAberturaValida = RepositorioFuncoes.DataValida(strAbertura,"dd/MM/yyyy");
		
	    // Only an exactly empty closing date skips validation. Any other text must match the
	    // pattern.
	    if (strFechamento.equals("")) {
	    	blnFechamentoValida = true;	    	
	    } else {
			blnFechamentoValida = RepositorioFuncoes.DataValida(strFechamento,"dd/MM/yyyy");	    	
	    }
		
		if (!blnAberturaValida) {
			blnValorValido = false;
		}	
			
		if (!blnFechamentoValida) {
			blnValorValido = false;
		}			
		
		if (blnValorValido) {
			
			MeuDBHandler dbHandler = null;	
			dbHandler = new MeuDBHandler(getBaseContext(), null, null, 1);			
			
			SessaoPesagem sessaoPesagem = new SessaoPesagem();			
			sessaoPesagem.set_data_abertura(strAbertura);
			sessaoPesagem.set_data_finalizacao(strFechamento);
			sessaoPesagem.set_comentario(editComentario.getText().toString());						
			
			int iResultado = 0;
			SessaoPesagemSQL sessaoPesagemSQL = new SessaoPesagemSQL();
			// The two branches differ only in set_id. The same helper receives the object in both
			// cases.
			if (_chave > 0) {
				
				sessaoPesagem.set_id(_chave);				
				iResultado = sessaoPesagemSQL.incluir_ou_editarSessaoPesagem(dbHandler,sessaoPesagem);
			} else {
			
				iResultado = sessaoPesagemSQL.incluir_ou_editarSessaoPesagem(dbHandler, sessaoPesagem);
				
			}
			if (iResultado >0) {
				// The returned number is appended directly after the success message text.
				Toast.makeText(getBaseContext(), getResources().getText(R.string.strSessaoSalvaComSucesso).toString() + iResultado, Toast.LENGTH_SHORT).show();
				finish();
				
			} else {
				Toast.makeText(getBaseContext(), getResources().getText(R.string.strErroGravarRegistro), Toast.LENGTH_SHORT).show();
			}
			
		} else 
		{
			
			final Dialog dialog = new Dialog(this);
        	dialog.setContentView(R.layout.dialog_ok);
        	dialog.setTitle("Aviso");
            
	    	TextView labelDataAviso = (TextView) dialog.findViewById(R.id.labeDOK_Aviso);
	    	labelDataAviso.setText(getResources().getText(R.string.strAlgumaDataInvalida));
	    	
	    	Button bOK = (Button) dialog.findViewById(R.id.btunDOK_OK);
	    	// if button is clicked, close the custom dialog
	    	bOK.setOnClickListener(new OnClickListener() {
	 
	    		@Override
	    		public void onClick(View v) {
	    			dialog.dismiss();
	    		}
	    	});
        	
	    	dialog.show();
		}
	}
    
    /**
     * Asks for confirmation before deleting the session with key _chave. On "yes" the delete runs.
     * If it fails, a toast is shown and the dialog stays open, so the user can try again or choose
     * "no".
     */
    private void Excluir() {
		
		final Dialog dialog = new Dialog(this);
    	
    	dialog.setContentView(R.layout.dialogo_sim_nao);
    	dialog.setTitle(getResources().getText(R.string.strConfirmacao));
    	TextView labelNomeAviso = (TextView) dialog.findViewById(R.id.labeSN_Aviso);
    	labelNomeAviso.setText(getResources().getText(R.string.strConfirmaExcluir));
    	
    	Button btunSN_OP_Sim = (Button) dialog.findViewById(R.id.btunSN_OP_Sim);
    	btunSN_OP_Sim.setOnClickListener(new OnClickListener() {
 
    		@Override
    		public void onClick(View v) {
    			
    			// The "sessao_pesagem_reg_exc" flag in the "terminal_acores" preferences is read
    			// at tap time and defaults to false. It decides what is passed to excluirSessao as
    			// its third argument.
    			SharedPreferences Pref = getSharedPreferences("terminal_acores", Context.MODE_PRIVATE);					
    			boolean blnRegistrarExclusao = Pref.getBoolean("sessao_pesagem_reg_exc", false);  
    			
    			MeuDBHandler dbHandler = null;	
    			dbHandler = new MeuDBHandler(getBaseContext(), null, null, 1);				    			

				SessaoPesagemSQL sessaoPesagemSQL = new SessaoPesagemSQL();
				
				int iResultado = 0;
				
				iResultado = sessaoPesagemSQL.excluirSessao(dbHandler, _chave, blnRegistrarExclusao);
				
				if (iResultado>0) {
					Toast.makeText(getBaseContext(), getResources().getText(R.string.strExcluidoComSucesso), Toast.LENGTH_SHORT).show();
					// On success the dialog is dismissed and the activity finishes.
					dialog.dismiss();
					finish();
				} else 
					Toast.makeText(getBaseContext(), getResources().getText(R.string.strErroAoExcluir), Toast.LENGTH_SHORT).show();    			
				
    		}
    	});
    	
    	Button butnSN_OP_Nao = (Button) dialog.findViewById(R.id.butnSN_OP_Nao);
    	// if button is clicked, close the custom dialog
    	butnSN_OP_Nao.setOnClickListener(new OnClickListener() {
 
    		@Override
    		public void onClick(View v) {
    			dialog.dismiss();
    		}
    	});
    	
    	dialog.show();		
    		
	}    
    
    /**
     * Asks before leaving without saving. "Yes" dismisses the dialog and then finishes the
     * activity, dropping unsaved edits; "no" only closes the dialog.
     */
    private void Cancelar() {
		
		final Dialog dialog = new Dialog(this);
    	
    	dialog.setContentView(R.layout.dialogo_sim_nao);
    	dialog.setTitle("Confirmação");
    	TextView labelNomeAviso = (TextView) dialog.findViewById(R.id.labeSN_Aviso);
    	labelNomeAviso.setText(getResources().getText(R.string.strConfirmaCancelar));
    	
    	Button btunSN_OP_Sim = (Button) dialog.findViewById(R.id.btunSN_OP_Sim);
    	btunSN_OP_Sim.setOnClickListener(new OnClickListener() {
 
    		@Override
    		public void onClick(View v) {
    			// The dialog is dismissed before finish so it is not left attached to a finishing
    			// activity's window.
    			dialog.dismiss();
    			finish();	    			
    		}
    	});
    	
    	Button butnSN_OP_Nao = (Button) dialog.findViewById(R.id.butnSN_OP_Nao);
    	// if button is clicked, close the custom dialog
    	butnSN_OP_Nao.setOnClickListener(new OnClickListener() {
 
    		@Override
    		public void onClick(View v) {
    			dialog.dismiss();
    		}
    	});
    	
    	dialog.show();
    			
	}
	
	/**
	 * Uses the same swap of a trailing '.' for '/' as the search screen, so "3." becomes "3/". The
	 * re-fired callback sees '/' at the end and stops.
	 */
	private TextWatcher TextWatcherGenerico = new TextWatcher(){
	    public void afterTextChanged(Editable s) {
	    }

	    public void beforeTextChanged(CharSequence s, int start, int count, int after){
	    }

	    public void onTextChanged(CharSequence s, int start, int before, int count){
	    		    	
	        EditText txtEdit = null;
	        
	        // The edited field is found by comparing text hash codes. A text that matches neither
	        // field is left alone.
	        if (editAbertura.getText().hashCode() == s.hashCode()) {
	        	txtEdit = editAbertura;
	        } 
	        
	        else if (editFechamento.getText().hashCode() == s.hashCode()) {
	        	txtEdit = editFechamento;
	        } 
	        	    		    	
	    	if (txtEdit != null) {
	    		if (s.length() > 0) {
	    			if (s.toString().charAt(s.length() - 1) == '.')
	    			{
	    				txtEdit.setText((s.toString().substring(0, s.length() - 1) + "/").toString());
	    				
	    				// The cursor is moved to the end so typing continues after the inserted
	    				// slash.
	    				txtEdit.setSelection(txtEdit.getText().length());
	    			}	    			
	    		}
	    		
	    	}
	    }
	};	    
}
