package br.com.ralveria.acrmc.reprodutivo;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralveria.acrmc.R;
import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.bd.sql.CoberturasSQL;
import br.com.ralveria.acrmc.bd.sql.DiagnosticoSQL;
import br.com.ralveria.acrmc.bd.sql.ExportaCursor;
import br.com.ralveria.acrmc.bd.sql.PartoSQL;
import br.com.ralveria.funcoes.Constantes;
import br.com.ralveria.funcoes.RepositorioFuncoes;

@SuppressLint("InflateParams")
public class ReprodutivoPesquisaResultado extends ListActivity{
	
	// variaveis de uso global.
	private DiagnosticoSQL diagnosticosql;
	private CoberturasSQL coberturasql;
	private PartoSQL partosql;
	private String sNomePrefixo;
	
    // variaveis do componente.
	private MeuDBHandler conexao;
	private Cursor cursReprodutivo = null;
	private int isender;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// determina a tela que sera apresentada.
		Intent intencao = getIntent();
		if(intencao != null){
			// The activity must be started with a "sender" extra; with no extras getExtras()
			// returns null and this line throws, and with no key isender stays 0 and no case below
			// matches.
			isender = intencao.getExtras().getInt("sender");
		}
		
		// instancia as classes de bd sql.
		conexao = new MeuDBHandler(getBaseContext(), null, null, 1);
		// Only one of the three SQL helpers is created, chosen by isender; onResume relies on the
		// same value picking the same helper.
		switch (isender) {
			case Constantes.iSenderPesquisarCoberturas:
				// instancia a classe de conexao sql e define o nome do prefixo.
				coberturasql = new CoberturasSQL();
				sNomePrefixo = "coberturas_";
			break;	

			case Constantes.iSenderPesquisarDiagnosticos:
				// instancia a classe de conexao sql e define o nome do prefixo.
				diagnosticosql = new DiagnosticoSQL();
				sNomePrefixo = "diagnosticos_";
			break;	
				
			case Constantes.iSenderPesquisarPartos:
				// instancia a classe de conexao sql e define o nome do prefixo.
				partosql = new PartoSQL();
				sNomePrefixo = "partos_";
			break;	
		}
		
		// carrega cabecalho grande e mensagens.
		ListView lv = getListView();
		// Both headers count as list positions, so clicks on them arrive with an id that is not a
		// row id and are caught by the id check in onListItemClick.
		lv.addHeaderView(getLayoutInflater().inflate(R.layout.cabecario_grande, null));
		lv.addHeaderView(getLayoutInflater().inflate(R.layout.reprodutivo_pesquisa_resultado, null));
	}
	
	@Override
	protected void onResume() {
		// pega as informacoes repassadas pela intencao. neste caso sao os extras.
		String pbrinco = null;
		String pdata1 = null;
		String pdata2 = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null){
			if(extras.getString("pbrinco") != null)
				pbrinco = extras.getString("pbrinco");
			
			if(extras.getString("pdata1") != null)
				pdata1 = extras.getString("pdata1");
			
			if(extras.getString("pdata2") != null)
				pdata2 = extras.getString("pdata2");
		}		
		
		// busca o conteudo.
		String sCustom3 = "";
		// The cursor is rebuilt on every resume, so edits made in the opened detail screen show up
		// when the user returns; the previous one is closed first.
		if(cursReprodutivo != null) cursReprodutivo.close();
		switch (isender) {
			case Constantes.iSenderPesquisarCoberturas:
				cursReprodutivo = coberturasql.cursorCoberturas(conexao, pbrinco, pdata1, pdata2);
				sCustom3 = getResources().getString(R.string.strCob);
			break;	

			case Constantes.iSenderPesquisarDiagnosticos:
				cursReprodutivo = diagnosticosql.cursorDiagnosticos(conexao,pbrinco, pdata1, pdata2);
				sCustom3 = getResources().getString(R.string.strDiag);
			break;	
				
			case Constantes.iSenderPesquisarPartos:
				cursReprodutivo = partosql.cursorPartos(conexao,pbrinco, pdata1, pdata2);
				sCustom3 = getResources().getString(R.string.strSexo);
			break;	
		}
		// atualiza o campo customizado com base na opcao.
		((TextView)findViewById(R.id.labeRPR_CustomC3)).setText(sCustom3.toString());
		
		// cria o adaptador.
		if(cursReprodutivo != null){
			// variáveis de preenchimento.
			String[] nomeCampos = new String[] {"alias_coluna1", "alias_coluna2", "alias_coluna3", "alias_coluna4"};
			// These views are matched by position to nomeCampos; each query must return columns
			// with these aliases and an _id column for SimpleCursorAdapter.
			int[] idViews = new int[] {R.id.labeRPR_Data, R.id.labeRPR_Vaca, R.id.labeRPR_CustomC2, R.id.labeRPR_CustomC3};
			
			// cria o adaptador, adiciona os dados no modo cursor e prepara a lista.
			SimpleCursorAdapter adapter = new SimpleCursorAdapter(getBaseContext(), R.layout.reprodutivo_pesquisa_resultado, cursReprodutivo, nomeCampos, idViews, 0);
			setListAdapter(adapter);
		}
		else{
			setListAdapter(null);
			// apresenta a mensagem customizada de nenhuma entrada.
			Toast.makeText(getBaseContext(), getResources().getText(R.string.strNenhumRegistroEncontrado), Toast.LENGTH_SHORT).show();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if(cursReprodutivo != null) cursReprodutivo.close();
		conexao.close();
		super.onDestroy();
	}
	
	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		super.onListItemClick(l, v, position, id);
    	// Header rows have no row id and report a non-positive id here, so only real data rows
    	// open the detail screen.
    	if(id > 0){
    		// indica a inclusao ou exclusao do brinco.
    		final TextView labeRPR_Data = (TextView) v.findViewById(R.id.labeRPR_Data);
    		final TextView labeRPR_Vaca = (TextView) v.findViewById(R.id.labeRPR_Vaca);
    		final TextView labeRPR_CustomC2 = (TextView) v.findViewById(R.id.labeRPR_CustomC2);
    		final TextView labeRPR_CustomC3 = (TextView) v.findViewById(R.id.labeRPR_CustomC3);
            	
    		// chama a classe para apresentar os dados. define a classe dependendo do item selecionado.
    		Intent intentVaca = null;
    		// An unknown sender leaves intentVaca null and the click does nothing.
    		switch (isender) {
				case Constantes.iSenderPesquisarCoberturas:
					intentVaca = new Intent(getBaseContext(), CoberturaInclusaoExclusao.class);
				break;	

				case Constantes.iSenderPesquisarDiagnosticos:
					intentVaca = new Intent(getBaseContext(), DiagnosticoInclusaoExclusao.class);
				break;	
					
				case Constantes.iSenderPesquisarPartos:
					intentVaca = new Intent(getBaseContext(), PartoInclusaoExclusao.class);
				break;	
			}
    		
    		// passa os dados para a classe conferir.
    		if(intentVaca != null){
    			// The displayed text is passed along as shown, so dates keep their on-screen
    			// format.
    			intentVaca.putExtra("p_id", id);
    			intentVaca.putExtra("p_data", labeRPR_Data.getText().toString());
    			intentVaca.putExtra("p_vaca", labeRPR_Vaca.getText().toString());
    			intentVaca.putExtra("p_custom2", labeRPR_CustomC2.getText().toString());
    			intentVaca.putExtra("p_custom3", labeRPR_CustomC3.getText().toString());
    			
    			// chama a classe.
    			startActivity(intentVaca);
    		}
    	}
    	else{
    		// apresenta a mensagem pedindo a selecao de um item.
    		Toast.makeText(getBaseContext(), getResources().getText(R.string.strSelecioneUmItem), Toast.LENGTH_SHORT).show();
    	}
    }

	@Override
    public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_compartilhar, menu);
	    return true;
    }
	
	
	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		switch (item.getItemId()) { 
    	case R.id.miteCompartilhar: 
    		// If onCreate saw an unknown sender, sNomePrefixo is null and this line throws; the
    		// timestamp suffix, for example 20240131_154500, keeps each export name distinct down
    		// to the second.
    		String sArquivo = sNomePrefixo.toString() + RepositorioFuncoes.retornaYYYYMMDD() + ".csv";
    		
    		// The export uses the current cursor, so it holds exactly the rows last loaded in
    		// onResume.
    		if(cursReprodutivo != null) {
	    		 // exporta o arquivo para excel.
	    		 new ExportaCursor(cursReprodutivo, sArquivo.toString(), this);
    		}
    	break;
    	default: 
    		// repassa.
    		return super.onMenuItemSelected(featureId, item);
    }
		
    return true;
	}
}
