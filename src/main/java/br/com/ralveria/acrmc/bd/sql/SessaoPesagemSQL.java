/*
 * Reads and writes weighing sessions, and the weighings that belong to them, in SQLite through the
 * handler each method receives. Callers pass dates in the form RepositorioFuncoes.RetornaUSData
 * converts from, and they are stored converted. Reads turn them back with RetornaBRData or format
 * them as dd/mm/yyyy with strftime. Session lookups and listings skip the row with _id 1, which is
 * the session excluirSessao hands kept weighings to. The two cursor methods return an open cursor
 * that the caller reads and closes.
 */
package br.com.ralveria.acrmc.bd.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.entidades.Estatisticas;
import br.com.ralveria.acrmc.entidades.SessaoPesagem;
import br.com.ralveria.funcoes.RepositorioFuncoes;

public class SessaoPesagemSQL {

	/**
	 * Saves a session. An id above 0 means an UPDATE of that row, and any other id means an
	 * INSERT, so the result differs by path. An update returns its row count: 1 when the row
	 * exists and 0 when it does not. An insert returns the new row id, which SQLiteDatabase gives
	 * as -1 on failure. Example: a session with id 0 returns its new id, say 7, and the same
	 * object saved with id 7 then returns 1.
	 */
	public int incluir_ou_editarSessaoPesagem(MeuDBHandler conexao,
			SessaoPesagem sessaoPesagem) {
		int iRet=0;
		//Formatar as strings em formato US das datas:
		String sDataAbertura = RepositorioFuncoes
				.RetornaUSData(sessaoPesagem.get_data_abertura());

		// An empty end date leaves data_finalizacao out of the values. An insert then gets the
		// column default, and an update keeps the stored end date.
		String sDataFinalizacao = null;
		if (!(sessaoPesagem.get_data_finalizacao().equals(""))) {
			sDataFinalizacao = RepositorioFuncoes
					.RetornaUSData(sessaoPesagem.get_data_finalizacao());
		}

		// Gravar essa informação no Bd:
		ContentValues valores = new ContentValues();
		valores.put("data_abertura", sDataAbertura.toString());
		if (sDataFinalizacao != null) {
			valores.put("data_finalizacao", sDataFinalizacao.toString());
		}
		valores.put("comentario", sessaoPesagem.get_comentario());

		SQLiteDatabase db = conexao.getWritableDatabase();

		// descobrir se será INSERT ou UPDATE
		if (sessaoPesagem.get_id() > 0) { // então já contém ID > faz-se um
											// UPDATE
			String strFiltro = "_id=?";
			String[] argumentos = new String[] { String.valueOf(sessaoPesagem
					.get_id()) };
			iRet = db.update("SESSAO_PESAGEM", valores, strFiltro, argumentos);
		} else { // é para gravar o registro
			iRet = (int) db.insert("SESSAO_PESAGEM", null, valores);
		}
		db.close();
		
		return iRet;
	}

	/**
	 * Loads one session by id, or returns null when no row matches; an id of 1 or below never
	 * matches because of the _id > 1 filter. A NULL end date leaves data_finalizacao at the new
	 * object's default.
	 */
	public SessaoPesagem buscarSessaoPesagem(MeuDBHandler conexao, int idSessaoPesagem) {
		SQLiteDatabase db = conexao.getReadableDatabase();
		String strSQL="select data_abertura, data_finalizacao,comentario "+
		" from sessao_pesagem ";
		
		strSQL+=" where _id > 1 and _id = "+idSessaoPesagem;
		
		Cursor c = db.rawQuery(strSQL, null);
		SessaoPesagem sp = new SessaoPesagem();
		if (c.moveToFirst()) {
			c.moveToFirst();

			sp.set_id(idSessaoPesagem);
			sp.set_data_abertura(RepositorioFuncoes.RetornaBRData(c.getString(0)));
			if (c.getString(1) != null) {
				sp.set_data_finalizacao(RepositorioFuncoes.RetornaBRData(c.getString(1)));
			}
			sp.set_comentario(c.getString(2));
			
			c.close();
			db.close();
			return sp;
		} else {
			c.close();
			return null;
		}
	}

	/**
	 * Lists the sessions opened between the two dates, both ends included, newest first. The dates
	 * go through RetornaUSData and are compared with data_abertura as text, so the range holds
	 * only when both use the same format. Dates come back as dd/mm/yyyy under their own column
	 * names. _id is selected because cursor adapters require it.
	 */
	public Cursor cursorSessaoPesagens(MeuDBHandler conexao, String strDataInicial, String strDataFinal) {
		String sPeriodoInicial=RepositorioFuncoes.RetornaUSData(strDataInicial);
		String sPeriodoFinal=RepositorioFuncoes.RetornaUSData(strDataFinal);
		
		String strSQL="select _id, "+
		"strftime('%d/%m/%Y',data_abertura) as data_abertura, "+
		"strftime('%d/%m/%Y',data_finalizacao) as data_finalizacao,"+
		"comentario "+
		" from sessao_pesagem ";

		// As datas do período são passadas como parâmetros da consulta:
		strSQL+=" where (_id > 1) and "+
		"data_abertura between ? and ? ";
		String[] argumentos = new String[] { sPeriodoInicial.toString(),
				sPeriodoFinal.toString() };
		
		strSQL+=" order by sessao_pesagem.data_abertura desc";
		
		SQLiteDatabase db = conexao.getReadableDatabase();
		Cursor c = db.rawQuery(strSQL, argumentos);

		// On an empty result null is returned. Otherwise the database stays open while the caller
		// reads the returned cursor.
		if (c.getCount() == 0) {
			c.close();
			return null;
		} else {
			return c;
		}

	}

	/**
	 * Lists sessions with no end date, counting both NULL and an empty string as none, newest
	 * first. Returns null when there are none.
	 */
	public Cursor cursorSessaoPesagensAberta(MeuDBHandler conexao) {
		
		String strSQL="select _id, "+
		"strftime('%d/%m/%Y',data_abertura) as data_abertura, "+
		"strftime('%d/%m/%Y',data_finalizacao) as data_finalizacao,"+
		"comentario "+
		" from sessao_pesagem ";

		strSQL+=" where (_id > 1) and "+
		"(data_finalizacao = '' or data_finalizacao is null) ";
		
		strSQL+=" order by sessao_pesagem.data_abertura desc";
		
		SQLiteDatabase db = conexao.getReadableDatabase();
		Cursor c = db.rawQuery(strSQL, null);

		if (c.getCount() == 0) {
			c.close();
			return null;
		} else {
			return c;
		}
	}

	/**
	 * Per-sex count, total and average weight of one session's weighings. Only the groups with sex
	 * F, M and C are copied into the result. The left join yields a group with a NULL sex for a
	 * weighing without an animal, and that group is skipped.
	 */
	public Estatisticas gerarEstatisticas(MeuDBHandler conexao, int iIdSessao) {
		Estatisticas estatisticas = new Estatisticas();
		
		// Example: weighings of 300, 320 and 310 for females give the F group a count of 3, a
		// total of 930 and an average of 310.
		String strSQL=" select b.sexo as csexo, count(a._id) as contagem, "+
		" sum(a.peso) as total ,avg(a.peso) as media ";
		
		strSQL+=" from pesagens a ";
		
		strSQL+=" left join animais b on b.[_id] = a.[fg_animal] ";
		
		strSQL+=" where a.fg_sessao = "+iIdSessao;
		
		strSQL+= " group by b.sexo ";
		
		SQLiteDatabase db = conexao.getReadableDatabase();
		Cursor c = db.rawQuery(strSQL, null);
		// setTotais runs only when at least one group row exists. A session with no weighings
		// returns a fresh Estatisticas holding its field defaults.
		if (c.moveToFirst()) {
			do  {
				if ("F".equals(c.getString(c.getColumnIndex("csexo")))) {
					estatisticas.set_total_femeas(c.getInt(c.getColumnIndex("contagem")));
					estatisticas.set_peso_femeas(c.getFloat(c.getColumnIndex("total")));
					estatisticas.set_media_femeas(c.getFloat(c.getColumnIndex("media")));
				}
				
				if ("M".equals(c.getString(c.getColumnIndex("csexo")))) {
					estatisticas.set_total_machos(c.getInt(c.getColumnIndex("contagem")));
					estatisticas.set_peso_machos(c.getFloat(c.getColumnIndex("total")));
					estatisticas.set_media_machos(c.getFloat(c.getColumnIndex("media")));
				}
				
				if ("C".equals(c.getString(c.getColumnIndex("csexo")))) {
					estatisticas.set_total_castrados(c.getInt(c.getColumnIndex("contagem")));
					estatisticas.set_peso_castrados(c.getFloat(c.getColumnIndex("total")));
					estatisticas.set_media_castrados(c.getFloat(c.getColumnIndex("media")));
				}
				
			} while (c.moveToNext());
			
			// Fazer alguns acrescimos aos totais:
			estatisticas.setTotais();
			
		}
		c.close();
		db.close();
		return estatisticas;
		
	}

	/**
	 * Deletes a session after dealing with its weighings. With bExcluirPesagens false they are
	 * moved to session 1, otherwise they are deleted. They are handled first so that none are left
	 * pointing at the removed id. Returns the number of session rows deleted, 0 when the id does
	 * not exist, whatever number of weighings changed.
	 */
	public int excluirSessao(MeuDBHandler conexao, int iIdSessao,
			boolean bExcluirPesagens) {
		int iRet=0;
		
		SQLiteDatabase db = conexao.getWritableDatabase();
		
		if (!bExcluirPesagens){
			// Marca como sessão 1.
			ContentValues values = new ContentValues();
			values.put("fg_sessao", 1);
			String strFiltro = "fg_sessao=?";
			String[] argumentos = new String[] { String.valueOf(iIdSessao) };
			db.update("PESAGENS", values, strFiltro, argumentos);
		} else {
			// Procede à Exclusão das Pesagens.
			String strFiltro = "fg_sessao=?";
			String[] argumentos = new String[] { String.valueOf(iIdSessao) };
			db.delete("PESAGENS", strFiltro, argumentos);			
		}
		
		String strFiltro = "_id=?";
		String[] argumentos = new String[] { String.valueOf(iIdSessao) };
		iRet = db.delete("SESSAO_PESAGEM", strFiltro, argumentos);
		db.close();

		
		return iRet;
	}

}
