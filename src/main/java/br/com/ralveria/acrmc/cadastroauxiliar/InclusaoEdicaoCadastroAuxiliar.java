/*
 * Form to add, edit or delete one record of an auxiliary table. CadastroAuxiliarResultado opens it
 * with the table number and title, and for an existing record also its id, code and description. A
 * key of 0 means a new record: the id is then not set on save, and the delete item is disabled.
 * Each action closes the screen when it succeeds, returning to the list, which reloads on resume.
 * Cancel and delete first ask for confirmation in a yes/no dialog.
 */
package br.com.ralveria.acrmc.cadastroauxiliar;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralveria.acrmc.R;
import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.bd.sql.CadastroAuxiliarSQL;
import br.com.ralveria.acrmc.entidades.CadastroAuxiliar;

public class InclusaoEdicaoCadastroAuxiliar extends Activity {
	
	/**
	 * Id of the record being edited, 0 for a new one. It is read from p_id only when a table
	 * number above 0 is passed.
	 */
	private int _chave=0;
	EditText editCodigo;
	EditText editDescricao;
	private int iTabela;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cadastro_auxiliar_incluir_edicao_exclusao);
		editCodigo=(EditText) findViewById(R.id.editCAX_Codigo);
		editDescricao=(EditText) findViewById(R.id.editCAX_Descricao);
		 
		Bundle extras = getIntent().getExtras();

		// A missing ptabela reads as 0, which leaves the table, the title and the key unset.
		if (extras.getInt("ptabela")>0){
			iTabela = extras.getInt("ptabela");
			String sTitulo=extras.getString("ptitulo");
			TextView titulo=(TextView) findViewById(R.id.labeCME_Titulo);			
			titulo.setText(sTitulo);
			_chave=extras.getInt("p_id");
		}

		if(extras.getString("pcodigo")!=null) {
			editCodigo.setText(extras.getString("pcodigo").toString());
		}
		if(extras.getString("pdescricao")!=null) {
			editDescricao.setText(extras.getString("pdescricao").toString());
		}
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	  MenuInflater inflater = getMenuInflater();
	  inflater.inflate(R.menu.gravar_cancelar_excluir, menu);
	  boolean bTemChave = (_chave>0);
	  // Item index 2 of the inflated menu is enabled only when an existing record is open.
	  menu.getItem(2).setEnabled(bTemChave);
	  return true;
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch(item.getItemId()) {
		case R.id.miteOP3Gravar:
			Gravar();
			return true;
		case R.id.miteOP3Cancelar:
			Cancelar();
			return true;
		case R.id.miteOP3Excluir:
			Excluir();
			return true;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}
	
	private void Cancelar() {
		final Dialog dialog = new Dialog(InclusaoEdicaoCadastroAuxiliar.this);
		dialog.setContentView(R.layout.dialogo_sim_nao);
		dialog.setTitle(getResources().getText(R.string.strConfirmacao));
		TextView appMessage = (TextView) dialog
				.findViewById(R.id.labeSN_Aviso);

		appMessage.setText(getResources().getText(
				R.string.strConfirmaCancelar));

		Button bsim = (Button) dialog.findViewById(R.id.btunSN_OP_Sim);
		bsim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				InclusaoEdicaoCadastroAuxiliar.this.finish();
				
			}
		});
		
		Button bnao = (Button) dialog.findViewById(R.id.butnSN_OP_Nao);
		bnao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Builds the record from the form and saves it through CadastroAuxiliarSQL, setting the id
	 * only for an existing record. A blank code skips the database and counts as a failure. A
	 * result above 0 shows a success toast with that number appended and closes the screen. A
	 * result of 0 or less keeps the form open and shows a notice that the code is already used or
	 * blank.
	 */
	private void Gravar() {
		MeuDBHandler conexao=new MeuDBHandler(this.getBaseContext(), null, null, 1);
		
		CadastroAuxiliar ca= new CadastroAuxiliar();
		ca.set_tabela(iTabela);
		ca.set_codigo(editCodigo.getText().toString());
		ca.set_descricao(editDescricao.getText().toString());

		CadastroAuxiliarSQL cadauxsql=new CadastroAuxiliarSQL();
		// setar id:
		if(_chave>0){
			ca.set_id(_chave);
		}
		int iRet=0;
		if(editCodigo.getText().toString().equals("")){
			iRet=0;
		} else {
			iRet=cadauxsql.incluir_ou_editarCadAuxiliar(conexao, ca);			
		}
		

		if (iRet > 0) {
			Toast.makeText(
					this.getBaseContext(),
					this.getResources().getText(
							R.string.strRegistroSalvoSucesso).toString() + iRet,
					Toast.LENGTH_SHORT).show();
			InclusaoEdicaoCadastroAuxiliar.this.finish();
		} else {
			final Dialog dialog = new Dialog(InclusaoEdicaoCadastroAuxiliar.this);

			dialog.setContentView(R.layout.dialog_ok);
			dialog.setTitle("Aviso");

			TextView appMessage = (TextView) dialog
					.findViewById(R.id.labeDOK_Aviso);

			appMessage.setText(getResources().getText(
					R.string.strCodigoJaConstaOuEstaEmBranco));

			Button bOk = (Button) dialog.findViewById(R.id.btunDOK_OK);
			bOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
		

	}
	/**
	 * After confirmation, deletes the record by _chave on a new connection. On success the dialog
	 * and the screen close. On failure only an error toast shows, so the dialog stays open for
	 * another try or for No.
	 */
	private void Excluir() {
		final Dialog dialog = new Dialog(InclusaoEdicaoCadastroAuxiliar.this);
		dialog.setContentView(R.layout.dialogo_sim_nao);
		dialog.setTitle(getResources().getText(R.string.strConfirmacao));
		TextView appMessage = (TextView) dialog
				.findViewById(R.id.labeSN_Aviso);

		appMessage.setText(getResources().getText(
				R.string.strConfirmaExcluir));
				
		Button bsimExc = (Button) dialog.findViewById(R.id.btunSN_OP_Sim);
		bsimExc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MeuDBHandler conexao=new MeuDBHandler(InclusaoEdicaoCadastroAuxiliar.this.getBaseContext(), null, null, 1);
				CadastroAuxiliarSQL cadauxsql= new CadastroAuxiliarSQL();

				int iret= cadauxsql.excluirAuxiliar(conexao, _chave);
				
				if (iret>0){
					Toast.makeText(InclusaoEdicaoCadastroAuxiliar.this.getBaseContext(), getResources().getText(R.string.strExcluidoComSucesso), Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					InclusaoEdicaoCadastroAuxiliar.this.finish();
				} else {
					Toast.makeText(InclusaoEdicaoCadastroAuxiliar.this.getBaseContext(), getResources().getText(R.string.strErroAoExcluir), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		Button bnaoExc = (Button) dialog.findViewById(R.id.butnSN_OP_Nao);
		bnaoExc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
