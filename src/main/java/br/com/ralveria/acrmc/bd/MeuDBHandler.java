/*
 * Creates and migrates the SQLite schema for the herd records: auxiliary codes, animals, weighing
 * sessions and weighings, miscellaneous notes, and reproductive events tied to animals. On a fresh
 * install, onCreate builds all eight tables at the latest layout and seeds one weighing session
 * and one farm code. A database stored below BD_VERSAO runs onUpgrade, whose blocks bring older
 * layouts to that same shape. Every caller gets the same file and version, whatever it passes to
 * the constructor.
 */
package br.com.ralveria.acrmc.bd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MeuDBHandler extends SQLiteOpenHelper {

	private static final String BD_NOME = "bd_acores.bd";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, so each
	 * increase needs a matching oldVersion block there and the same change in the create
	 * statements.
	 */
	private static final int BD_VERSAO = 4;
	private static final String LogClasse = "MeuDBHandler.class";

	private static final String CADASTROS_AUXILIARES = 
			"create table [cadastros_auxiliares] (" +
					"[_id] integer not null primary key autoincrement," +
					"[codigo] char(4) not null," +
					"[descricao] char(15)," +
					"[tabela] integer not null," +
					"constraint [unq_codigo_tabela] unique([codigo], [tabela]) on conflict fail" +
					");";

	/**
	 * brinco is required and unique, so an insert with a missing or repeated brinco fails. STATUS
	 * and regime are the columns that onUpgrade adds below versions 3 and 4, so new installs start
	 * with them.
	 */
	private static final String ANIMAIS = 
			"create table [animais] (" +
					"[_id] integer primary key autoincrement," +
					"[tag] char(15) constraint [unq_tag] unique on conflict fail," +
					"[brinco] char(15) not null on conflict fail constraint [unq_brinco] unique on conflict fail," +
					"[data_nasc] char(10)," +
					"[sexo] char(1) not null default m," +
					"[fazenda] char(4)," +
					"[lote] char(4)," +
					"[local] char(4)," +
					"[categoria] char(4)," +
					"[motivo_aparte] char(4)," +
					"[regime_alimentar] char(4), " +
					"[raca] char(4), " +
					"[STATUS] CHAR(10), " +
					"[regime] char(4)" +
					");";
	
	private static final String SESSAO_PESAGEM = 
			"create table [sessao_pesagem] (" +
					"[_id] integer not null primary key autoincrement," +
					"[data_abertura] char(10) not null," +
					"[data_finalizacao] char(10)," +
					"[comentario] char(20)" +
					");";
	
	/**
	 * Each weighing belongs to one session and one animal, and deleting either parent is declared
	 * to cascade to its weighings.
	 */
	private static final String PESAGENS = 
			"create table [pesagens] (" +
					"[_id] integer not null primary key autoincrement," +
					"[fg_sessao] integer not null constraint[cnt_peso_sessao] references [sessao_pesagem]([_id])" +
					"on delete cascade on update no action," +
					"[fg_animal] integer not null constraint [cnt_peso_animal]references [animais]([_id])" +
					"on delete cascade on update no action," +
					"[data] char(10) not null," +
					"[peso] float(9, 2) not null, " +
					"[regime] char(4)" +
					");";
	
	private static final String APONTAMENTOS_DIVERSOS = 
			"create table [apontamentos_diversos] (" +
					"[_id] integer not null primary key autoincrement," +
					"[fg_animal] integer not null constraint [cnt_ap_animal]references [animais]([_id]) on delete cascade on update no action," +
					"[data] char(10) not null," +
					"[apontamento] char(4) not null" +
					");";

	/**
	 * fg_touro is optional and is declared to become null when the bull row is deleted, while
	 * deleting the cow removes the whole record.
	 */
	private static final String COBERTURAS =
	"CREATE TABLE [EVENTO_REPROD_COBERTURAS] (" +
	"[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
	"[fg_vaca] INTEGER NOT NULL CONSTRAINT [CNT_ER_CO_VAC] REFERENCES [ANIMAIS]([_id])" +
	" ON DELETE CASCADE ON UPDATE NO ACTION," +
	"[fg_touro] INTEGER CONSTRAINT [CNT_ER_CO_TOU] REFERENCES [ANIMAIS]([_id])" +
	" ON DELETE SET NULL ON UPDATE NO ACTION," +
	"[data_reg_cobertura] CHAR(10) NOT NULL," +
	"[cobertura_tipo] CHAR(3) NOT NULL" +
	");";
	
	private static final String DIAGNOSTICOS =
	"CREATE TABLE [EVENTO_REPROD_DIAGNOSTICOS] (" +
	"[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
	"[fg_vaca] INTEGER NOT NULL CONSTRAINT [CNT_ER_DI_VAC]REFERENCES [ANIMAIS]([_id])" +
	" ON DELETE CASCADE ON UPDATE NO ACTION," +
	"[data_reg_diagnostico] CHAR(10) NOT NULL," +
	"[diagnostico_tipo] CHAR(3) NOT NULL" +
	");";

	private static final String PARTOS =
	"CREATE TABLE [EVENTO_REPROD_PARTOS] (" +
	"[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
	"[fg_vaca] INTEGER NOT NULL CONSTRAINT [CNT_ER_PA_VACA]REFERENCES [ANIMAIS]([_id])" +
	" ON DELETE CASCADE ON UPDATE NO ACTION," +
	"[data_reg_parto] CHAR(10) NOT NULL," +
	"[parto_tipo] CHAR(3) NOT NULL," +
	"[sexo_cria] CHAR(1) NOT NULL" +
	");";

	private static final String INIC_SESSAO_PESAGEM = 
			"insert into sessao_pesagem(data_abertura,comentario)values(date('now'),'Geral')";
	
	private static final String INIC_CADASTRO_AUXILIAR = 
			"insert into cadastros_auxiliares(codigo,descricao,tabela) values('FAZ1','Sem nome',1)";

	// Nome e versao recebidos sao ignorados; usa sempre BD_NOME e BD_VERSAO
	public MeuDBHandler(Context context, String nome, SQLiteDatabase.CursorFactory factory,
			int versao) 
	{
		super(context, BD_NOME, factory, BD_VERSAO);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		Log.i(LogClasse, "onCreate");
		
		// Tables are created with parents first, so every referenced table already exists. The two
		// seed inserts need only their own tables, so they can run before the reproduction tables
		// are made.
		db.execSQL(CADASTROS_AUXILIARES);
		db.execSQL(ANIMAIS);
		db.execSQL(SESSAO_PESAGEM);
		db.execSQL(PESAGENS);
		db.execSQL(APONTAMENTOS_DIVERSOS);
		db.execSQL(INIC_SESSAO_PESAGEM);
		db.execSQL(INIC_CADASTRO_AUXILIAR);
		db.execSQL(COBERTURAS);
		db.execSQL(DIAGNOSTICOS);
		db.execSQL(PARTOS);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		Log.i(LogClasse, "onUpgrade");
		
		Log.i(LogClasse, "oldVersion " + String.valueOf(oldVersion));
		Log.i(LogClasse, "newVersion " + String.valueOf(newVersion));
		
		// The blocks are not exclusive: each one runs when the stored version is below its mark. A
		// database at version 1 runs all three in order, and one at version 3 runs only the last.
		if(oldVersion < 2)
		{
			Log.i(LogClasse, "exeSQL bloco oldVersion < 2");
			
			db.execSQL(COBERTURAS);
			db.execSQL(DIAGNOSTICOS);
			db.execSQL(PARTOS);
		}
		
		if(oldVersion < 3)
		{
			Log.i(LogClasse, "exeSQL bloco oldVersion < 3");
			// No default is given, so existing animal rows get null in the new column.
			db.execSQL("ALTER TABLE ANIMAIS ADD [STATUS] CHAR(10)");
		}
		
		if(oldVersion < 4)
		{
			Log.i(LogClasse, "exeSQL bloco oldVersion < 4");
			db.execSQL("ALTER TABLE ANIMAIS ADD [regime] CHAR(4)");
			db.execSQL("ALTER TABLE PESAGENS ADD [regime] CHAR(4)");
		}
	}

	
	
}
