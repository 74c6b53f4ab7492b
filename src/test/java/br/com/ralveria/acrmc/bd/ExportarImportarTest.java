/*
 * Exercises the app's CSV export and import paths through the real screens. Rows go straight into
 * SQLite, and the test then checks the files written under the external CSV folder. Send data
 * filters pesagens by a typed period and opens an e-mail chooser. The start-up backup writes every
 * table listed in TABELAS, and the share item on each result list writes that list's rows. On
 * first run, files placed in Downloads are restored, or the database is left as it was when a file
 * is bad or animais.csv is missing. The bd, prefs and csv fields are set up fresh in prepara and
 * shared by every helper.
 */
package br.com.ralveria.acrmc.bd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.ralveria.acrmc.EnviarDadosPesquisa;
import br.com.ralveria.acrmc.Opcoes;
import br.com.ralveria.acrmc.R;
import br.com.ralveria.acrmc.Telas;
import br.com.ralveria.acrmc.animal.AnimalPesquisaResultado;
import br.com.ralveria.acrmc.bd.sql.AnimalSQL;
import br.com.ralveria.acrmc.bd.sql.ExportaCSV;
import br.com.ralveria.acrmc.peso.EventosPesquisaResultado;
import br.com.ralveria.acrmc.peso.PesagemPesquisaResultado;
import br.com.ralveria.acrmc.peso.PesagemPesquisaResultadoDetalhado;
import br.com.ralveria.acrmc.reprodutivo.ReprodutivoPesquisaResultado;
import br.com.ralveria.funcoes.Constantes;
import br.com.ralveria.funcoes.RepositorioFuncoes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/** Send data, backup at start, the lists' share item and the first-run restore, from the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class ExportarImportarTest {

	// arquivo, tabela, colunas na ordem do CSV
	private static final String[][] TABELAS = {
			{"cadastros_auxiliares.csv", "cadastros_auxiliares", Constantes.cadastroAuxiliarCSV},
			{"animais.csv", "animais", Constantes.animaisCamposCSV},
			{"pesagens.csv", "pesagens", Constantes.pesagensCSV},
			{"sessao_pesagens.csv", "sessao_pesagem", Constantes.sessaoPesagensCSV},
			{"apontamentos.csv", "apontamentos_diversos", Constantes.apontamentosCSV},
			{"repro_coberturas.csv", "evento_reprod_coberturas", Constantes.coberturasCSV},
			{"repro_diagnosticos.csv", "evento_reprod_diagnosticos", Constantes.diagnosticosCSV},
			{"repro_partos.csv", "evento_reprod_partos", Constantes.partosCSV}};

	/**
	 * Fields set in prepara for each test: the application, a handler on the app database, the
	 * "terminal_acores" preferences and the folder the exports are written to and read from.
	 */
	private Context app;
	private MeuDBHandler bd;
	private SharedPreferences prefs;
	private File csv;

	@Before
	public void prepara() throws Exception {
		app = RuntimeEnvironment.getApplication();
		bd = new MeuDBHandler(app, null, null, 1);
		prefs = app.getSharedPreferences("terminal_acores", Context.MODE_PRIVATE);
		// firstrun false keeps Opcoes from offering a restore; the first-run tests remove or reset
		// it on purpose.
		prefs.edit().putBoolean("firstrun", false).commit();
		csv = new File(Environment.getExternalStorageDirectory() + Constantes.dir_csv);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// O FileProvider guarda em campo estatico a pasta externa do primeiro teste da JVM
		Field cache = FileProvider.class.getDeclaredField("sCache");
		// Emptying the map forces FileProvider to rebuild its roots, so the content URIs checked
		// below point into this test's external storage.
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	@Test
	public void enviarDadosGravaOPeriodoEAbreOEmail() throws Exception {
		// Three weighings of one cow; only the first two fall in 01/03/2024 to 31/03/2024, so the
		// third, on 2024-04-01, shows that the end date bounds the export.
		long vaca = inserir("animais", "brinco", "B01", "sexo", "F");
		inserir("pesagens", "fg_sessao", 1, "fg_animal", vaca, "data", "2024-03-01", "peso", 410);
		inserir("pesagens", "fg_sessao", 1, "fg_animal", vaca, "data", "2024-03-31", "peso", 430);
		inserir("pesagens", "fg_sessao", 1, "fg_animal", vaca, "data", "2024-04-01", "peso", 440);
		Activity opcoes = abrirOpcoes();
		opcoes.findViewById(R.id.butnOP_EnviarDados).performClick();
		Activity enviar = Telas.abrirProxima(opcoes);
		assertTrue(enviar instanceof EnviarDadosPesquisa);
		EditText data1 = enviar.findViewById(R.id.editEDP_DataInicial);
		EditText data2 = enviar.findViewById(R.id.editEDP_DataFinal);

		data1.setText("31/02/2024");
		enviar.findViewById(R.id.butnEDP_Prosseguir).performClick();
		assertEquals(texto(R.string.strAlgumaDataInvalida), ShadowToast.getTextOfLatestToast());
		// An invalid date stops at a toast, before any confirmation dialog is opened.
		assertNull(ShadowDialog.getLatestDialog());

		data1.setText("01/03/2024");
		data2.setText("31/03/2024");
		((EditText) enviar.findViewById(R.id.editEDP_email)).setText("gado@fazenda.com.br");
		enviar.findViewById(R.id.butnEDP_Prosseguir).performClick();
		assertEquals(texto(R.string.strConfirmaEnviarDados), aviso(R.id.labeSN_Aviso));
		Telas.responder(R.id.btunSN_OP_Sim);

		assertEquals("1;1;2024-03-01;410;1;\n2;1;2024-03-31;430;1;\n", ler("pesagens.csv"));
		assertTrue(ler("cabecario.txt").contains("01/03/2024 a 31/03/2024\nE-mail: gado@fazenda.com.br"));
		Intent email = escolhido(shadowOf(enviar).getNextStartedActivity(), Intent.ACTION_SEND_MULTIPLE);
		assertArrayEquals(new String[]{"gado@fazenda.com.br"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		ArrayList<Uri> anexos = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Nine attachments, among them pesagens.csv and cabecario.txt; the content URIs use the
		// csv path of the app's provider.
		assertEquals(9, anexos.size());
		assertTrue(anexos.contains(Uri.parse("content://br.com.ralveria.acrmc.provider/csv/pesagens.csv")));
		assertTrue(anexos.contains(Uri.parse("content://br.com.ralveria.acrmc.provider/csv/cabecario.txt")));
	}

	@Test
	public void copiaAoIniciarGravaTodasAsTabelas() throws Exception {
		povoar();
		// With "copia_ao_iniciar" on, opening Opcoes asks to back up right away, and Sim writes
		// the files and opens an e-mail chooser.
		prefs.edit().putBoolean("copia_ao_iniciar", true).commit();
		Activity opcoes = abrirOpcoes();
		assertEquals(texto(R.string.strFazerBackup), aviso(R.id.labeSN_Aviso));
		Telas.responder(R.id.btunSN_OP_Sim);

		// Each backup file must equal its table as linhas renders it, column for column in CSV
		// order, with null as an empty field.
		for (String[] t : TABELAS)
			assertEquals(t[0], linhas(t[1], t[2]), ler(t[0]));
		// o anonimo sem status e regime, a sessao sem comentario e o registro de 2001
		assertTrue(ler("animais.csv").contains("\n2;;000002;;M;FAZ1;;;;;;;\n"));
		assertTrue(ler("sessao_pesagens.csv").endsWith("\n2;2024-03-01;;\n"));
		assertEquals("1;1;2;2001-06-01;IA\n", ler("repro_coberturas.csv"));
		Intent email = escolhido(shadowOf(opcoes).getNextStartedActivity(), Intent.ACTION_SEND_MULTIPLE);
		// Eight attachments for the backup, as many as the rows of TABELAS.
		assertEquals(8, email.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
	}

	@Test
	public void compartilharGravaAsLinhasDeCadaLista() throws Exception {
		povoar();
		// Each row holds the result screen, the file-name prefix it must share, and then
		// name/value extra pairs starting at index 2, passed on by extras.
		Object[][] listas = {
				{AnimalPesquisaResultado.class, "animais_", "pbrinco", ""},
				{PesagemPesquisaResultado.class, "pesagens_", "sender", 1001, "pbrinco", "", "pdata1", "01/03/2024", "pdata2", "31/03/2024"},
				{EventosPesquisaResultado.class, "eventos_", "sender", 2001, "pbrinco", "", "pdata1", "01/03/2024", "pdata2", "31/03/2024"},
				{ReprodutivoPesquisaResultado.class, "coberturas_", "sender", 3001, "pbrinco", "", "pdata1", "01/01/2000", "pdata2", "31/12/2024"},
				{ReprodutivoPesquisaResultado.class, "diagnosticos_", "sender", 4001, "pbrinco", "", "pdata1", "01/01/2000", "pdata2", "31/12/2024"},
				{ReprodutivoPesquisaResultado.class, "partos_", "sender", 5001, "pbrinco", "", "pdata1", "01/01/2000", "pdata2", "31/12/2024"},
				{PesagemPesquisaResultadoDetalhado.class, "pesagens_detalhado_", "sessao_pesagem", 2}};
		for (Object[] l : listas) {
			ListActivity tela = (ListActivity) Telas.abrir(extras(new Intent(app, (Class<?>) l[0]), l, 2));
			ListView lv = tela.getListView();
			// Header views count in the adapter, so they are subtracted to get the data rows the
			// share file must hold.
			int linhasNaTela = lv.getAdapter().getCount() - lv.getHeaderViewsCount();
			assertTrue(l[1].toString(), linhasNaTela > 0);
			shadowOf(tela).clickMenuItem(R.id.miteCompartilhar);

			Intent envio = escolhido(shadowOf(tela).getNextStartedActivity(), Intent.ACTION_SEND);
			String nome = ((Uri) envio.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
			assertTrue(nome, nome.startsWith((String) l[1]) && nome.endsWith(".csv"));
			// uma linha de titulos, depois as linhas da tela
			String[] arquivo = ler(nome).split("\n");
			// For example, a list showing two animals must give a file of three lines: titles plus
			// two rows.
			assertEquals(nome, 1 + linhasNaTela, arquivo.length);
			assertTrue(nome, ler(nome).contains("B01"));
		}

		// nada encontrado: nada a compartilhar
		Activity vazia = Telas.abrir(new Intent(app, AnimalPesquisaResultado.class).putExtra("pbrinco", "ZZ"));
		shadowOf(vazia).clickMenuItem(R.id.miteCompartilhar);
		assertEquals(texto(R.string.strNenhumRegistroEncontrado), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(vazia).getNextStartedActivity());
	}

	@Test
	public void primeiraExecucaoRestauraOQueFoiExportado() throws Exception {
		povoar();
		// The exported files are copied into Downloads, where the first-run restore looks for
		// them.
		Map<String, String> exportado = exportar();
		File downloads = downloads();
		for (String nome : exportado.keySet())
			Files.copy(new File(csv, nome).toPath(), new File(downloads, nome).toPath());
		// The handler is closed before the database file is deleted, and firstrun is removed, so
		// the next Opcoes start is treated as a first run on an empty database.
		bd.close();
		app.deleteDatabase("bd_acores.bd");
		prefs.edit().remove("firstrun").commit();

		abrirOpcoes();
		assertEquals(texto(R.string.strDesejaRestaurar), aviso(R.id.labeSN_Aviso));
		Telas.responder(R.id.btunSN_OP_Sim);
		assertEquals(texto(R.string.strReiniciar), aviso(R.id.labeDOK_Aviso));
		// After the restore, a fresh export matches the one made before the database was dropped,
		// file by file.
		assertEquals(exportado, exportar());
	}

	@Test
	public void primeiraExecucaoComLinhaRuimMantemOsDados() throws Exception {
		povoar();
		Map<String, String> antes = exportar();
		for (String nome : antes.keySet())
			Files.copy(new File(csv, nome).toPath(), new File(downloads(), nome).toPath());
		// uma pesagem cortada no fim do arquivo
		Files.write(new File(downloads(), "pesagens.csv").toPath(), "3;1;2024-03-02\n".getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
		prefs.edit().remove("firstrun").commit();

		abrirOpcoes();
		Telas.responder(R.id.btunSN_OP_Sim);
		assertEquals(texto(R.string.strErroAoRestaurar), aviso(R.id.labeDOK_Aviso));
		assertEquals(antes, exportar());
	}

	@Test
	public void primeiraExecucaoSemAnimaisCsvOuRecusada() throws Exception {
		povoar();
		Map<String, String> antes = exportar();
		// Only pesagens.csv is offered, so the restore reports there is nothing to restore.
		Files.copy(new File(csv, "pesagens.csv").toPath(), new File(downloads(), "pesagens.csv").toPath());
		prefs.edit().remove("firstrun").commit();
		abrirOpcoes();
		Telas.responder(R.id.btunSN_OP_Sim);
		assertEquals(texto(R.string.strSemArquivosRestaurar), ShadowToast.getTextOfLatestToast());
		assertEquals(antes, exportar());

		// firstrun true brings the restore question back; Nao shows the first-use notice and
		// clears the flag.
		prefs.edit().putBoolean("firstrun", true).commit();
		abrirOpcoes();
		Telas.responder(R.id.butnSN_OP_Nao);
		assertEquals(texto(R.string.strAvisoInicial), aviso(R.id.labeDOK_Aviso));
		assertFalse(prefs.getBoolean("firstrun", true));
	}

	// Uma fazenda com apostrofo no nome, um animal com nome, um anonimo (como a pesagem no modo "none" o
	// cria), uma sessao sem comentario, pesagens, um apontamento e um registro de cada tabela reprodutiva
	private void povoar() {
		inserir("cadastros_auxiliares", "codigo", "FAZ2", "descricao", "D'Ávila", "tabela", 1);
		long vaca = inserir("animais", "tag", "982000000000001", "brinco", "B01", "data_nasc", "2020-05-10", "sexo", "F",
				"fazenda", "FAZ2", "lote", "L1", "local", "P1", "categoria", "VAC", "motivo_aparte", "A1", "raca", "NEL",
				"status", "ATIVO", "regime", "PAS");
		// incluir_anonimo creates the unnamed animal the same way the app does, so the backup sees
		// its real column values.
		long anonimo = new AnimalSQL().incluir_anonimo(bd, "FAZ1");
		long sessao = inserir("sessao_pesagem", "data_abertura", "2024-03-01");
		inserir("pesagens", "fg_sessao", sessao, "fg_animal", vaca, "data", "2024-03-01", "peso", 450.5, "regime", "PAS");
		inserir("pesagens", "fg_sessao", sessao, "fg_animal", anonimo, "data", "2024-03-01", "peso", 300);
		inserir("apontamentos_diversos", "fg_animal", vaca, "data", "2024-03-02", "apontamento", "VAC1");
		inserir("evento_reprod_coberturas", "fg_vaca", vaca, "fg_touro", anonimo, "data_reg_cobertura", "2001-06-01", "cobertura_tipo", "IA");
		inserir("evento_reprod_diagnosticos", "fg_vaca", vaca, "data_reg_diagnostico", "2023-08-01", "diagnostico_tipo", "POS");
		inserir("evento_reprod_partos", "fg_vaca", vaca, "data_reg_parto", "2024-03-05", "parto_tipo", "NOR", "sexo_cria", "F");
	}

	/**
	 * Arguments are name/value pairs; each value is stored as its toString text, and the result is
	 * the row id from SQLiteDatabase.insert (-1 on failure), which later rows use as a foreign
	 * key.
	 */
	private long inserir(String tabela, Object... camposValores) {
		ContentValues valores = new ContentValues();
		for (int i = 0; i < camposValores.length; i += 2)
			valores.put((String) camposValores[i], camposValores[i + 1].toString());
		return bd.getWritableDatabase().insert(tabela, null, valores);
	}

	/**
	 * Copies name/value pairs from index de onward into the intent: Integer values become int
	 * extras and anything else is cast to String.
	 */
	private static Intent extras(Intent intent, Object[] pares, int de) {
		for (int i = de; i < pares.length; i += 2) {
			if (pares[i + 1] instanceof Integer) intent.putExtra((String) pares[i], (Integer) pares[i + 1]);
			else intent.putExtra((String) pares[i], (String) pares[i + 1]);
		}
		return intent;
	}

	// A tabela como o backup deve grava-la: as colunas do CSV, null como campo vazio
	private String linhas(String tabela, String campos) {
		// Ordered by _id to match the row order of the backup files; the column list comes
		// straight from the CSV constants.
		Cursor c = bd.getReadableDatabase().rawQuery("select " + campos + " from " + tabela + " order by _id", null);
		StringBuilder texto = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++)
				texto.append(i > 0 ? ";" : "").append(c.isNull(i) ? "" : c.getString(i));
			texto.append("\n");
		}
		c.close();
		return texto.toString();
	}

	// Os arquivos que o ExportaCSV grava para todo o periodo
	private Map<String, String> exportar() throws Exception {
		// The period runs from 01/01/2000 to today, which covers all the seeded dates; the files
		// are overwritten in the csv folder and then read back into a map sorted by file name.
		ExportaCSV exporta = new ExportaCSV("01/01/2000", RepositorioFuncoes.retornaBRData(), "");
		exporta.exportaCadastrosAuxiliares(bd);
		exporta.exportaAnimais(bd);
		exporta.exportaPesagens(bd);
		exporta.exportaSessaoPesagens(bd);
		exporta.exportaApontamentos(bd);
		exporta.exportaCoberturas(bd);
		exporta.exportaDiagnosticos(bd);
		exporta.exportaPartos(bd);
		Map<String, String> arquivos = new TreeMap<>();
		for (String[] t : TABELAS)
			arquivos.put(t[0], ler(t[0]));
		return arquivos;
	}

	private static File downloads() {
		// mkdirs creates Downloads if needed, because the copies into it would otherwise fail.
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		downloads.mkdirs();
		return downloads;
	}

	private Activity abrirOpcoes() {
		// Every call builds a new Opcoes for FAZ1, so the current preferences decide which dialog,
		// if any, it shows on start.
		return Robolectric.buildActivity(Opcoes.class, new Intent(app, Opcoes.class)
				.putExtra("pfaz_cod", "FAZ1").putExtra("pfaz_nome", "Sem nome")).setup().get();
	}

	// A intencao dentro do seletor aberto, com a acao esperada
	private static Intent escolhido(Intent seletor, String acao) {
		// Share and e-mail screens are wrapped in a chooser; the test unwraps the inner intent and
		// checks its action.
		assertEquals(Intent.ACTION_CHOOSER, seletor.getAction());
		Intent dentro = seletor.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(acao, dentro.getAction());
		return dentro;
	}

	private String ler(String nome) throws Exception {
		// Files are read as UTF-8 so names such as D'Ávila compare as written.
		return new String(Files.readAllBytes(new File(csv, nome).toPath()), StandardCharsets.UTF_8);
	}

	private String texto(int id) {
		return app.getString(id);
	}

	private static String aviso(int id) {
		// Text of the view with this id in the most recent dialog; both the yes/no and the OK
		// dialogs use it.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}
}
