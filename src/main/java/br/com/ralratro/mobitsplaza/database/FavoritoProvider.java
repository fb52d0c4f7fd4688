/*
 * Reads and writes favourite stores in the SQLite table favoritos, mapping rows to and from
 * Favorito. The constructor gets the PlazaDatabaseHelper and opens a writable database at once, so
 * every method can use the database field directly. save picks insert or update from the object's
 * id. getAll and findByStoreId rebuild Favorito objects column by column.
 */
package br.com.ralratro.mobitsplaza.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralratro.mobitsplaza.exceptions.ErroAoAtualizarEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoIncluirEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoSalvarEntidadeException;

import java.util.ArrayList;
import java.util.List;

public class FavoritoProvider {

    protected SQLiteDatabase database;
    // Database fields
    private PlazaDatabaseHelper dbHelper;

    public FavoritoProvider(Context context) {
        this.dbHelper = PlazaDatabaseHelper.getInstance(context);
        this.open();
    }

    public long insert(ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return this.database.insert("favoritos", "", values);
    }

    /**
     * Copies every field except the id, letting SQLite assign _id.
     */
    public long insertFavorito(Favorito favorito) {

        ContentValues values = new ContentValues();
        values.put("loja_id", favorito.getStoreId());
        values.put("nome", favorito.getName());
        values.put("url_thumb", favorito.getThumbUrl());
        values.put("tipoLoja", favorito.getStoreType());

        long insertId = this.insert(values);

        return insertId;
    }

    public void open() {

        this.database = dbHelper.getWritableDatabase();
    }

    public int update(Favorito favorito) {

        ContentValues values = new ContentValues();
        values.put("loja_id", favorito.getStoreId());
        values.put("nome", favorito.getName());
        values.put("url_thumb", favorito.getThumbUrl());
        values.put("tipoLoja", favorito.getStoreType());

        // Matches by _id and returns the number of rows changed, 0 when no row has that id.
        return this.update(values, "_id=?", new String[]{String.valueOf(favorito.id)});
    }

    /**
     * An id of 0 means the favourite is not stored yet, so it is inserted and the new row id (or
     * -1) is returned. Any other id updates that row and returns the same id whatever the update
     * count. The new id is not written back into favorito, so callers must keep the returned
     * value.
     */
    public long save(Favorito favorito) throws ErroAoSalvarEntidadeException {

        long result = favorito.getId();
        try {
            // Never taken; keeps the checked catch clauses below valid
            if (false) {
                throw (ErroAoAtualizarEntidadeException) null;
            }
            if (false) {
                throw (ErroAoIncluirEntidadeException) null;
            }
            if (result != 0) {
                this.update(favorito);
            } else {
                result = this.insertFavorito(favorito);
            }
        } catch (ErroAoAtualizarEntidadeException e) {
            e.printStackTrace();
            throw new ErroAoSalvarEntidadeException();
        } catch (ErroAoIncluirEntidadeException e) {
            e.printStackTrace();
            throw new ErroAoSalvarEntidadeException();
        }

        return result;
    }

    public int deleteById(long id) {

        // Returns the number of rows removed, 0 when none match.
        return delete("_id=?", new String[]{String.valueOf(id)});
    }


    public int update(ContentValues values, String where, String[] whereArgs) {

        int result = this.database.update("favoritos", values, where, whereArgs);

        return result;
    }


    public List<Favorito> getAll() {

        // Rows come sorted by name ascending, then by store id descending for equal names; an
        // empty table yields an empty list.
        Cursor cursor = this.query();
        List<Favorito> list = new ArrayList<Favorito>();

        if (cursor.moveToFirst()) {
            do {

                Favorito item = new Favorito();
                item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                item.setStoreId(cursor.getInt(cursor.getColumnIndex("loja_id")));
                item.setName(cursor.getString(cursor.getColumnIndex("nome")));
                item.setThumbUrl(cursor.getString(cursor.getColumnIndex("url_thumb")));
                item.setStoreType(cursor.getInt(cursor.getColumnIndex("tipoLoja")));

                list.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    public int deleteByStoreId(long id) {

        return delete("loja_id=?", new String[]{String.valueOf(id)});
    }

    public int delete(String where, String[] whereArgs) {

        int result = this.database.delete("favoritos", where, whereArgs);

        return result;
    }

    public Favorito findByStoreId(long id) {

        // Distinct query on loja_id; if several rows share the store id, only the first one
        // returned is mapped.
        Cursor cursor = this.database.query(true, "favoritos", Favorito.COLUMNS, "loja_id=" + id, null, null, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            Favorito item = new Favorito();
            item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            item.setStoreId(cursor.getInt(cursor.getColumnIndex("loja_id")));
            item.setName(cursor.getString(cursor.getColumnIndex("nome")));
            item.setThumbUrl(cursor.getString(cursor.getColumnIndex("url_thumb")));
            item.setStoreType(cursor.getInt(cursor.getColumnIndex("tipoLoja")));

            cursor.close();

            return item;

        } else {
            // Returns null when the store is not a favourite; both branches close the cursor
            // before returning.
            cursor.close();
            return null;
        }
    }

    public Cursor query() {

        Cursor cursor = null;

        try {
            String sortOrder = "nome ASC, loja_id DESC ";
            cursor = this.database.query("favoritos", Favorito.COLUMNS, null, null, null, null, sortOrder, null);
        } catch (SQLException e) {
            // On SQLException the method returns null instead of throwing.
            cursor = null;
        }

        return cursor;
    }


}
