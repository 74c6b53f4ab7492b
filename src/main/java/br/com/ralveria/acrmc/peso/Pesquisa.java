/*
 * Lets the user enter an ear-tag text and a date range, then opens a results screen chosen by the
 * integer "sender" extra, passing along the tag, both dates and the sender itself. onCreate reads
 * the sender once, and three things depend on it: the header title, whether the add button shows,
 * and which screen each button's click listener opens. The listeners read the sender field when
 * tapped. Both date fields share one text watcher that turns a typed trailing '.' into '/'. Both
 * dates must pass a dd/MM/yyyy check before any results screen opens; otherwise a dialog with one
 * OK button warns that a date is invalid.
 */
package br.com.ralveria.acrmc.peso;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.ralveria.acrmc.R;
import br.com.ralveria.acrmc.reprodutivo.CoberturaInclusaoExclusao;
import br.com.ralveria.acrmc.reprodutivo.DiagnosticoInclusaoExclusao;
import br.com.ralveria.acrmc.reprodutivo.PartoInclusaoExclusao;
import br.com.ralveria.acrmc.reprodutivo.ReprodutivoPesquisaResultado;
import br.com.ralveria.funcoes.Constantes;
import br.com.ralveria.funcoes.RepositorioFuncoes;

/**
 * Search screen whose title, visible buttons and result screen depend on the "sender" extra, one of
 * the Constantes.iSenderPesquisar* codes.
 */
public class Pesquisa extends Activity {
	
    /**
     * Search mode code taken from the launching intent's "sender" extra. It stays 0 when there is
     * no intent.
     */
    private int sender;
    /**
     * The activity is kept as a Context field so the anonymous click listeners can build a Dialog
     * with it, because inside them "this" is the listener.
     */
    Context context = this;
	EditText editBrinco;
	EditText editData1;
	EditText editData2;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pesquisa);
		
		Bundle extras = null;
		
	    Intent intent = getIntent();
	    if (intent != null) {
	      extras = intent.getExtras();
	      // A missing "sender" key reads as 0, which takes the default branches below unless 0
	      // equals one of the Constantes sender codes.
	      sender = extras.getInt("sender");
	    }
	    
    	String strBarra = "";
		
		// Only the title is chosen here. "?" marks a sender that is not in this list.
		switch (sender) {
		
			case Constantes.iSenderPesquisarPesagem:
				strBarra = getString(R.string.strPesquisarPesagens);        	            			            	
				break;
				
			case Constantes.iSenderPesquisarEventos:
				strBarra = getString(R.string.strPesquisarEventos);        	            			            	
				break;
				
			case Constantes.iSenderPesquisarCoberturas:
				strBarra = getString(R.string.strPesquisarCoberturas);        	            			            	
				break;
			case Constantes.iSenderPesquisarDiagnosticos:
				strBarra = getString(R.string.strPesquisarDiagnosticos);        	            			            	
				break;	
			case Constantes.iSenderPesquisarPartos:
				strBarra = getString(R.string.strPesquisarPartos);        	            			            	
				break;					
				
			default:
				strBarra = "?";
	            
				break;
		
		}
    	
    	// The title label is looked up inside the included header view incPP_Cabecario, so its id
    	// is resolved within that subtree.
    	TextView lableTitulo = (TextView) findViewById(R.id.incPP_Cabecario).findViewById(R.id.labeCME_Titulo);
    	lableTitulo.setText(strBarra);
    	
		editBrinco = (EditText) findViewById(R.id.editPP_Brinco);
		editData1 = (EditText) findViewById(R.id.editPP_DataInicial);	
		// Both ends get the same starting value from RepositorioFuncoes.retornaBRData, so an
		// unchanged form searches a range whose start and end are equal.
		editData1.setText(RepositorioFuncoes.retornaBRData());
		editData2 = (EditText) findViewById(R.id.editPP_DataFinal);
		editData2.setText(RepositorioFuncoes.retornaBRData());
		
	    // One watcher instance serves both date fields. It works out which field changed by
	    // comparing text hash codes.
	    editData1.addTextChangedListener( TextWatcherGenerico );
	    editData2.addTextChangedListener( TextWatcherGenerico );
	    
	    Button buttonIncluir = (Button) findViewById(R.id.butnPP_Incluir);
		// Only the reproductive searches show the add button. The other senders
		// keep it INVISIBLE, so its space in the layout stays taken.
		switch (sender) {
			
			case Constantes.iSenderPesquisarCoberturas:
			case Constantes.iSenderPesquisarDiagnosticos:
			case Constantes.iSenderPesquisarPartos:
				buttonIncluir.setVisibility(View.VISIBLE);
				break;		
				
			default:
				buttonIncluir.setVisibility(View.INVISIBLE);
	            
				break;
		
		}
		
		// For any sender other than the three reproductive ones, intent stays null and the tap
		// does nothing.
		buttonIncluir.setOnClickListener(new OnClickListener() {
            
			@Override
            public void onClick(View v) {
				
            	Intent intent = null;
				
				switch (sender) {
				
					case Constantes.iSenderPesquisarCoberturas:
						intent = new Intent(getBaseContext(), CoberturaInclusaoExclusao.class);	            			            	
						break;
					case Constantes.iSenderPesquisarDiagnosticos:
						intent = new Intent(getBaseContext(), DiagnosticoInclusaoExclusao.class);	            			            	
						break;		
					case Constantes.iSenderPesquisarPartos:
						intent = new Intent(getBaseContext(), PartoInclusaoExclusao.class);	            			            	
						break;							
						
					default:
		            
						break;
				
				}
				
				if (intent != null) {				
					startActivity(intent);	        	    
		        }
            }
        });
	    
	    
	    
	    Button bnProsseguir = (Button) findViewById(R.id.butnPP_Prosseguir);
	    bnProsseguir.setOnClickListener(new OnClickListener() {
            
			@Override
            public void onClick(View v) {

            	String strBrinco = editBrinco.getText().toString();
            	
                String strData1 = editData1.getText().toString();                
                // Each date is checked on its own against the pattern dd/MM/yyyy. Only the format
                // of each string is tested here.
                Boolean data1Valida = RepositorioFuncoes.DataValida(strData1,"dd/MM/yyyy");		            
                String strData2 = editData2.getText().toString();
                Boolean data2Valida = RepositorioFuncoes.DataValida(strData2,"dd/MM/yyyy");	

                // If either date is invalid, no screen opens. The dialog_ok layout's single button
                // only dismisses the dialog.
                if (!data1Valida || !data2Valida) {
            
                	final Dialog dialog = new Dialog(context);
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
            
                	
                } else {
                
                	Intent intent = null;
    				
    				switch (sender) {
    				
    					case Constantes.iSenderPesquisarPesagem:
    						intent = new Intent(getBaseContext(), PesagemPesquisaResultado.class);	            			            	
    						break;
    					case Constantes.iSenderPesquisarEventos:
    						intent = new Intent(getBaseContext(), EventosPesquisaResultado.class);	            			            	
    						break;		
    					// Every sender other than the weighing and events searches lands on the reproductive results,
    					// including unknown senders. The sender is passed along so that screen can
    					// tell them apart.
    					default:
    						intent = new Intent(getBaseContext(), ReprodutivoPesquisaResultado.class);	            			            	
    						break;							
    						    				
    				
    				}
    				
    				// Every branch of the switch above assigns intent, so this check always passes
    				// here.
    				if (intent != null) {
    					
        				// The dates travel as the typed dd/MM/yyyy text under "pdata1" and
        				// "pdata2", and the tag under "pbrinco", all unparsed.
        				intent.putExtra("pdata1", strData1);
        				intent.putExtra("pdata2", strData2);
        				intent.putExtra("pbrinco", strBrinco);
        				
        				intent.putExtra("sender", sender);					
    					startActivity(intent);	        	    
    		        }
                
                }
	        }
	    });
		
	}

	/**
	 * When the last character of either date field is '.', it is replaced with '/'. For example,
	 * typing "12." becomes "12/". The setText call fires onTextChanged again, but the new last
	 * character is '/', so it does not repeat.
	 */
	private TextWatcher TextWatcherGenerico = new TextWatcher(){
	    public void afterTextChanged(Editable s) {
	    }

	    public void beforeTextChanged(CharSequence s, int start, int count, int after){
	    }

	    public void onTextChanged(CharSequence s, int start, int before, int count){
	    		    	
	        EditText txtEdit = null;
	        
	        // The changed field is found by comparing the hash code of each field's current text
	        // with s. If neither matches, nothing is changed.
	        if (editData1.getText().hashCode() == s.hashCode()) {
	        	txtEdit = editData1;
	        } 
	        
	        else if (editData2.getText().hashCode() == s.hashCode()) {
	        	txtEdit = editData2;
	        } 
	        	    		    	
	    	if (txtEdit != null) {
	    		if (s.length() > 0) {
	    			if (s.toString().charAt(s.length() - 1) == '.')
	    			{
	    				// The dot is dropped and a slash appended, so "1." becomes "1/".
	    				txtEdit.setText((s.toString().substring(0, s.length() - 1) + "/").toString());
	    				
	    				// The cursor is moved to the end so the next digit typed goes after the
	    				// new slash.
	    				txtEdit.setSelection(txtEdit.getText().length());
	    			}	    			
	    		}
	    		
	    	}
	    }
	};	

}
