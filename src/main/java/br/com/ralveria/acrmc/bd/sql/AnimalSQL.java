/*
 * Reads and writes the ANIMAIS table through a MeuDBHandler, with each method getting its own
 * database handle from that handler. A tag is held by at most one animal: atribuir_tag,
 * liberarTAGAnimal and an empty tag on save all store NULL to free it. Animals are looked up by
 * _id, tag or brinco, optionally narrowed by sexo. Deleting by tag also removes the animal's
 * weighings, notes and reproductive records, because excluirAnimal alone touches only ANIMAIS.
 * List queries return null instead of an empty cursor.
 */
package br.com.ralveria.acrmc.bd.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.entidades.Animal;
import br.com.ralveria.funcoes.RepositorioFuncoes;

public class AnimalSQL {

    /**
     * Log tag for the constraint errors that the update methods catch and only log.
     */
    private static final String LogClasse = "AnimalSQL.class";

    /**
     * Moves a tag onto one animal in two separate updates, with no transaction around them.
     * Constraint errors in either step are logged and swallowed, and the caller gets no result.
     */
    public void atribuir_tag(MeuDBHandler meuDBHandler, int id_animal, String tag)
    {
        // VEFIRICA SE A TAG INFORMADA ESTA ATRIBUIDA A OUTRO ANIMAL.  SE SIM, ANULA A TAG NESTE ANIMAL.
        String[] args = {tag};
        ContentValues dados = new ContentValues();
        dados.putNull("tag");
        SQLiteDatabase db = meuDBHandler.getWritableDatabase();
        try {
            // This step also matches the target animal if it already holds the tag, so it must run
            // before the assignment below; in the reverse order the new tag would be erased again.
            db.update("ANIMAIS", dados, "tag=?", args);
        }
        catch (SQLiteConstraintException e) {
            Log.e(LogClasse, e.toString());
        }

        // ATRIBUI A TAG NO ANIMAL ESPECIFICADO
        String[] args1 = {Integer.toString(id_animal)};
        ContentValues dados1 = new ContentValues();
        dados1.put("tag",tag);

        try {
            db.update("ANIMAIS",dados1,"_id=?",args1);
        }
        catch (SQLiteConstraintException e) {
            Log.e(LogClasse, e.toString());
        }
    }

    /**
     * Saves an animal and returns two kinds of value. On edit it returns the number of rows
     * updated (1 when the _id exists, 0 when it does not or a constraint fails). On insert it
     * returns the new _id, or -1 when SQLiteDatabase.insert fails.
     */
    public int incluir_ou_editarAnimal(MeuDBHandler meuDBHandler, Animal obj)
    {
        int id_novo = 0;
        ContentValues dados = new ContentValues();

        dados.put("fazenda",obj.get_fazenda());

        // An empty tag is stored as NULL, the same value used to free a tag elsewhere in this
        // class.
        if(obj.get_tag().equals("")){
            dados.putNull("tag");
        }else{
            dados.put("tag",obj.get_tag());
        }

        dados.put("brinco",obj.get_brinco());
        // The date is converted with RetornaUSData before storage, and buscarAnimal converts it
        // back with RetornaBRData.
        dados.put("data_nasc",RepositorioFuncoes.RetornaUSData(obj.get_data_nasc()));
        dados.put("sexo",obj.get_sexo());
        dados.put("lote",obj.get_lote());
        dados.put("local",obj.get_local());
        dados.put("categoria",obj.get_categoria());
        dados.put("raca",obj.get_raca());
        dados.put("motivo_aparte",obj.get_motivo_aparte());
        dados.put("status",obj.get_status());
        dados.put("regime", obj.get_regime());

        SQLiteDatabase db = meuDBHandler.getWritableDatabase();

        // Any _id above zero means edit; zero or negative inserts a new row.
        if (obj.get_id() > 0)
        {
            String[] args = {Integer.toString(obj.get_id())};
            try
            {
                id_novo = db.update("ANIMAIS", dados, "_id=?", args);
            }
            catch (SQLiteConstraintException e)
            {
                Log.e(LogClasse, e.toString());
            }
        }
        else
        {

            id_novo = (int) db.insert("ANIMAIS", null, dados);
        }
        db.close();
        return id_novo;
    }

    /**
     * Creates a placeholder male animal for the farm and returns its new _id. A provisional brinco
     * fills the row until the id is known, and the id is then written back as the brinco.
     */
    public int incluir_anonimo(MeuDBHandler meuDBHandler, String fazenda)
    {
        int id = 0;
        ContentValues dados = new ContentValues();
        dados.put("fazenda", fazenda);
        dados.put("brinco", RepositorioFuncoes.retornaBrincoAnoMesDiaHora());
        dados.put("sexo", "M");

        SQLiteDatabase db = meuDBHandler.getWritableDatabase();

        id = (int) db.insert("ANIMAIS", null, dados);

        String[] args = {Integer.toString(id)};

        // o brinco provisorio passa a ser o proprio id com seis digitos
        dados.put("brinco", String.format("%06d", id));

        // The same dados is reused, so this update also rewrites fazenda and sexo with their
        // unchanged values. %06d only pads: id 42 becomes 000042, while id 1234567 stays 1234567.
        try
        {
            db.update("ANIMAIS", dados, "_id=?", args);
        }
        catch (SQLiteConstraintException e)
        {
            Log.e(LogClasse, e.toString());
        }
        db.close();
        return id;
    }

    /**
     * Returns a filled Animal for the given _id, or null when no row matches.
     */
    public Animal buscarAnimal(MeuDBHandler meuDBHandler, int ID) {
        Animal obj = null;
        SQLiteDatabase db = meuDBHandler.getReadableDatabase();
        String sql = "select fazenda,tag,brinco,data_nasc,sexo,categoria,raca,lote,local,motivo_aparte,status,regime";
        sql = sql + " from animais";
        sql = sql + " where _id =  " + ID;
        Cursor c = db.rawQuery(sql, null);

        obj = new Animal();

        if (c.moveToFirst()) {
            c.moveToFirst();

            // The getString indexes follow the order of the select list above, so any change to
            // that list must shift these indexes too.
            obj.set_id(ID);
            obj.set_fazenda(c.getString(0));
            obj.set_tag(c.getString(1));
            obj.set_brinco(c.getString(2));

            // A NULL birth date is not converted and leaves the field as Animal sets it by
            // default.
            if (c.getString(3) != null){
                obj.set_data_nasc(RepositorioFuncoes.RetornaBRData(c.getString(3)));
            }

            obj.set_sexo(c.getString(4));
            obj.set_categoria(c.getString(5));
            obj.set_raca(c.getString(6));
            obj.set_lote(c.getString(7));
            obj.set_local(c.getString(8));
            obj.set_motivo_aparte(c.getString(9));
            obj.set_status(c.getString(10));
            obj.set_regime(c.getString(11));
            db.close();
        } else {
            obj = null;
        }
        c.close();

        return obj;
    }

    /**
     * Removes only the ANIMAIS row and returns the number of rows deleted; the animal's weighings,
     * notes and events stay unless excluirAnimalPorTAG is used.
     */
    public int excluirAnimal(MeuDBHandler meuDBHandler, int ID)
    {
        String[] args = {Integer.toString(ID)};
        SQLiteDatabase db = meuDBHandler.getWritableDatabase();
        return db.delete("ANIMAIS", "_id=?", args);
    }

    /**
     * Deletes by tag and also removes the weighings, notes and reproductive events of the animal as
     * cow; coverings where it was the bull keep their record without the bull. Returns the id
     * removed, or 0 when no animal has the tag.
     */
    public int excluirAnimalPorTAG(MeuDBHandler meuDBHandler, String tag)
    {
        // The lookup uses the tag alone with no sexo filter; a result of 0 skips every delete
        // below.
        int id_animal = buscarIDAnimal(meuDBHandler, tag, null, null);
        if(id_animal > 0){

            this.excluirAnimal(meuDBHandler, id_animal);

            // buscarIDAnimal closes its handle, so a handle is requested again here.
            SQLiteDatabase db = meuDBHandler.getWritableDatabase();
            String[] args = {Integer.toString(id_animal)};
            
            //excluir as pesagens associadas a este animal.
            db.delete("pesagens", "fg_animal=?", args);

            //excluir os outros apontamentos associados a este animal.
            db.delete("apontamentos_diversos", "fg_animal=?", args);

            //excluir todos os registros de eventos reprodutivos associados ao animal.
            db.delete("EVENTO_REPROD_COBERTURAS", "fg_vaca=?", args);
            db.delete("EVENTO_REPROD_DIAGNOSTICOS", "fg_vaca=?", args);
            db.delete("EVENTO_REPROD_PARTOS", "fg_vaca=?", args);
            // The cow-side coverings are already gone at this point, so this update only reaches
            // coverings where the animal was the bull. Those rows are still listed by
            // cursorCoberturas through its left join, with no bull brinco.
            ContentValues semTouro = new ContentValues();
            semTouro.putNull("fg_touro");
            db.update("EVENTO_REPROD_COBERTURAS", semTouro, "fg_touro=?", args);

        }

        return id_animal;
    }

    /**
     * Frees a tag from whichever animal holds it and returns the number of rows cleared: 0 when no
     * animal has it or when a constraint error is logged.
     */
    public int liberarTAGAnimal(MeuDBHandler meuDBHandler, String tag)
    {
        int resp = 0;
        String[] args = {tag};
        ContentValues dados = new ContentValues();
        dados.putNull("tag");
        SQLiteDatabase db = meuDBHandler.getWritableDatabase();
        try {
            resp = db.update("ANIMAIS", dados, "tag=?", args);
        }
        catch (SQLiteConstraintException e) {
            Log.e(LogClasse, e.toString());
        }
        return resp;
    }

    /**
     * Empties the animal table and the listed tables around it, with no transaction; ANIMAIS is
     * cleared last, after the tables that point to animals.
     */
    public void excluirAnimais(MeuDBHandler meuDBHandler)
    {
        SQLiteDatabase db = meuDBHandler.getWritableDatabase();
        db.execSQL("delete from PESAGENS");
        db.execSQL("delete from APONTAMENTOS_DIVERSOS");
        db.execSQL("delete from SESSAO_PESAGEM");
        db.execSQL("delete from EVENTO_REPROD_COBERTURAS");
        db.execSQL("delete from EVENTO_REPROD_DIAGNOSTICOS");
        db.execSQL("delete from EVENTO_REPROD_PARTOS");
        db.execSQL("delete from ANIMAIS");
    }

    /**
     * Returns the _id of the first animal matching the tag or, when the tag is null, the brinco,
     * or 0 when none matches. When both are given, the brinco is ignored. Values are quoted with
     * sqlEscapeString.
     */
    public int buscarIDAnimal(MeuDBHandler meuDBHandler, String id_tag, String id_brinco, String id_sexo)
    {
        String sql = null;
        if (id_tag != null) {
            sql = "select _id from animais where tag =  " + DatabaseUtils.sqlEscapeString(id_tag.toString());
        }
        else if (id_brinco != null){
            sql = "select _id from animais where brinco =  " + DatabaseUtils.sqlEscapeString(id_brinco.toString());
        }

        // The sexo condition is appended with "and", so it only narrows the tag or brinco match;
        // for example tag "A1" with sexo "F" finds A1 only if it is a female.
        if (id_sexo != null){
            sql = sql + " and sexo = " + DatabaseUtils.sqlEscapeString(id_sexo);
        }

        SQLiteDatabase db = meuDBHandler.getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        int id_animal = 0;

        if (c.moveToFirst()) {
            c.moveToFirst();
            id_animal = c.getInt(0);
        } else {
            id_animal = 0;
        }
        c.close();

        db.close();
        return id_animal;
    }

    /**
     * Returns the regime of the animal, or "" when no row has this _id; a row with NULL regime
     * yields null.
     */
    public String buscarRegime(MeuDBHandler meuDBHandler, int id){
        SQLiteDatabase db = meuDBHandler.getReadableDatabase();
        String sql = "select regime from animais where _id = " + id;
        Cursor c = db.rawQuery(sql, null);
        String retorno = "";

        if (c.moveToFirst()) {
            c.moveToFirst();
            retorno = c.getString(0);
        }
        c.close();
        return retorno;
    }

    /**
     * Lists _id, brinco, sexo and birth date for animals ordered by brinco, optionally filtered by
     * a brinco prefix. Filtro_Brinco must not be null; an empty string lists every animal.
     */
    public Cursor cursorAnimais(MeuDBHandler meuDBHandler, String Filtro_Brinco)
    {
        String SQL;
        String where = "";

        // Select do registro
        SQL = " select _id,brinco,sexo, ";
        // Reformats the stored date as day/month/year for display; the column keeps the name
        // data_nasc.
        SQL = SQL + " strftime('%d/%m/%Y',data_nasc) as data_nasc ";
        SQL = SQL + " from animais ";

        // The appended % makes a prefix match: filter "12" matches 12, 120 and 1234 but not 312.
        if (Filtro_Brinco.length() > 0){
            where = "where brinco like " + DatabaseUtils.sqlEscapeString(Filtro_Brinco + "%") + " ";
        }

        SQL = SQL + where + " order by brinco ";

        SQLiteDatabase db = meuDBHandler.getReadableDatabase();
        Cursor c = db.rawQuery(SQL, null);

        // An empty result is closed and returned as null, so callers test for null, and they close
        // any cursor they receive.
        if (c.getCount() == 0)
        {
            c.close();
            return null;
        }

        return c;
    }

    /**
     * Same lookup rules as buscarIDAnimal, but it returns the brinco of the first match, or ""
     * when none matches. A brinco lookup therefore returns that brinco only when such an animal
     * exists with the given sexo.
     */
    public String buscarBrinco(MeuDBHandler meuDBHandler, String id_tag, String id_brinco, String id_sexo)
    {
        String sql = null;
        if (id_tag != null){
            sql = "select brinco from animais where tag =  " + DatabaseUtils.sqlEscapeString(id_tag.toString());
        }
        else{
            if (id_brinco != null){
                sql = "select brinco from animais where brinco =  " + DatabaseUtils.sqlEscapeString(id_brinco.toString());
            }
        }
        if (id_sexo != null){
            sql = sql + " and sexo = " + DatabaseUtils.sqlEscapeString(id_sexo);
        }

        SQLiteDatabase db = meuDBHandler.getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);

        String brinco = "";

        if (c.moveToFirst()) {
            c.moveToFirst();
            brinco = c.getString(0);
        }
        c.close();
        db.close();

        return brinco;
    }
}
