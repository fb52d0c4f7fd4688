/*
 * Maps Establishment objects to rows of the SQLite lojas table and back, through one writable
 * database taken from the shared PlazaDatabaseHelper in the constructor. Writes build a
 * ContentValues per store in insertLoja or updateLoja, and saveLoja chooses between them by first
 * looking the id up with findById; saveAll runs a batch of saves in one transaction. Reads go
 * through queryLojas, filtered by food flag and area, or through findById, and each row read
 * becomes an Establishment in cursorToLoja. List fields such as phones and floors live in text
 * columns: Establishment serializes them on write and parses them back on read.
 */
package br.com.ralratro.mobitsplaza.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralratro.mobitsplaza.exceptions.ErroAoBuscarEntidadeException;
import br.com.ralratro.mobitsplaza.model.ActiveFlag;
import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Floor;

import java.util.ArrayList;
import java.util.Iterator;

public class LojaDao {
    /**
     * Handle used by every query and write; set in the constructor and replaced each time
     * openDatabase runs.
     */
    private SQLiteDatabase database;
    private PlazaDatabaseHelper dbHelper;

    public LojaDao(Context context) {
        this.dbHelper = PlazaDatabaseHelper.getInstance(context);
        openDatabase();
    }

    /**
     * All LojaDao instances ask the same process-wide helper, so they work on the same database
     * file.
     */
    public void openDatabase() {
        this.database = this.dbHelper.getWritableDatabase();
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, or -1 when the insert fails. The store's own
     * id goes into _id, so inserting an id that is already stored conflicts on the primary key;
     * saveLoja avoids this by calling findById first.
     */
    public long insertLoja(Establishment loja) {
        ContentValues values = new ContentValues();
        values.put("_id", Integer.valueOf(loja.getId()));
        values.put("nome", loja.getName());
        values.put("segmento", loja.getSegment());
        values.put("descricao", loja.getDescription());
        values.put("url", loja.getUrl());
        values.put("email", loja.getEmail());
        values.put("imagem_url", loja.getImage());
        // The latitude, longitude and floor URL are stored in latitude, longitude and
        // localizacao_piso_url. cursorToLoja reads them back by the same pairing.
        values.put("latitude", Float.valueOf(loja.getLatitude()));
        values.put("longitude", Float.valueOf(loja.getLongitude()));
        values.put("localizacao_piso_id", Integer.valueOf(loja.getFloorId()));
        // SQLite stores these booleans as 1 or 0, and cursorToLoja turns them back with getInt !=
        // 0.
        values.put("is_alimentacao", Boolean.valueOf(loja.isFood()));
        values.put("tem_vitrine", Boolean.valueOf(loja.isShowcase()));
        values.put("tem_promocao", Boolean.valueOf(loja.isPromo()));
        values.put("telefones", loja.getPhonesText());
        values.put("whatsapps", loja.getWhatsappsText());
        values.put("contatos_especiais", loja.getSpecialContactsText());
        values.put("pisos", loja.serializeFloors());
        values.put("reserva_mesa_tipo", loja.getReservationType());
        values.put("vitrine_parceiro_tipo", loja.getPartnerType());
        values.put("vitrine_parceiro_url", loja.getPartnerUrl());
        // With no partner the column is left out, so a new row gets the column default of 0.
        if (loja.getPartner() != null) {
            values.put("onyo_ativo", Boolean.valueOf(loja.getPartner().isActive()));
        }
        values.put("localizacao_piso_url", loja.getFloorUrl());
        values.put("tem_cupom", Boolean.valueOf(loja.hasCoupon()));
        values.put("area", loja.getArea());
        return insertValues(values);
    }

    /**
     * Upsert keyed on the store id. Only the insert path sets the result: an update returns 0 even
     * when a row changed, and an insert returns the new row id or -1.
     */
    public long saveLoja(Establishment loja) {
        long returnCode = 0;
        try {
            if (findById(loja.getId()) != null) {
                updateLoja(loja);
            } else {
                returnCode = insertLoja(loja);
            }
        } catch (ErroAoBuscarEntidadeException e) {
            e.printStackTrace();
        }
        return returnCode;
    }

    /**
     * Returns an empty list when no store matches; no ORDER BY is passed, so rows come in whatever
     * order SQLite yields them.
     */
    public ArrayList<Establishment> listLojas(boolean is_alimentacao, String area) {
        Cursor cursor = queryLojas(is_alimentacao, area);
        ArrayList<Establishment> lojas = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                lojas.add(cursorToLoja(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lojas;
    }

    /**
     * If a save throws, setTransactionSuccessful is skipped and endTransaction in the finally
     * block rolls back every save in the batch; otherwise all are committed together and true is
     * returned.
     */
    public boolean saveAll(ArrayList<Establishment> lojas) {
        this.database.beginTransaction();
        try {
            Iterator<Establishment> it = lojas.iterator();
            while (it.hasNext()) {
                saveLoja(it.next());
            }
            this.database.setTransactionSuccessful();
            return true;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * The flag is sent as the text "1" or "0"; the INTEGER affinity of is_alimentacao makes SQLite
     * compare it as a number with the stored 1 or 0. The leading true asks for DISTINCT rows.
     * Returns null when the query raises SQLException.
     */
    public Cursor queryLojas(boolean is_alimentacao, String area) {
        int itsFood = 0;
        if (is_alimentacao) {
            itsFood = 1;
        }
        try {
            return this.database.query(true, "lojas", StoreColumns.COLUMNS, "is_alimentacao=? AND area=?", new String[]{Integer.valueOf(itsFood).toString(), area}, null, null, null, null);
        } catch (SQLException e) {
            return null;
        }
    }

    private long insertValues(ContentValues values) {
        // The empty null-column hack only matters for an empty ContentValues, and both callers
        // always fill it.
        return this.database.insert("lojas", "", values);
    }

    /**
     * Writes the same columns as insertLoja and matches the row by _id, returning the number of
     * rows changed, or 0 when that id is not stored. Without a partner, onyo_ativo is not in the
     * values and keeps its stored value.
     */
    public int updateLoja(Establishment loja) {
        ContentValues values = new ContentValues();
        values.put("_id", Integer.valueOf(loja.getId()));
        values.put("nome", loja.getName());
        values.put("segmento", loja.getSegment());
        values.put("descricao", loja.getDescription());
        values.put("url", loja.getUrl());
        values.put("email", loja.getEmail());
        values.put("imagem_url", loja.getImage());
        values.put("latitude", Float.valueOf(loja.getLatitude()));
        values.put("longitude", Float.valueOf(loja.getLongitude()));
        values.put("localizacao_piso_id", Integer.valueOf(loja.getFloorId()));
        values.put("is_alimentacao", Boolean.valueOf(loja.isFood()));
        values.put("tem_vitrine", Boolean.valueOf(loja.isShowcase()));
        values.put("tem_promocao", Boolean.valueOf(loja.isPromo()));
        values.put("telefones", loja.getPhonesText());
        values.put("whatsapps", loja.getWhatsappsText());
        values.put("contatos_especiais", loja.getSpecialContactsText());
        values.put("pisos", loja.serializeFloors());
        values.put("reserva_mesa_tipo", loja.getReservationType());
        values.put("vitrine_parceiro_tipo", loja.getPartnerType());
        values.put("vitrine_parceiro_url", loja.getPartnerUrl());
        ActiveFlag partner = loja.getPartner();
        if (partner != null) {
            values.put("onyo_ativo", Boolean.valueOf(partner.isActive()));
        }
        values.put("localizacao_piso_url", loja.getFloorUrl());
        values.put("tem_cupom", Boolean.valueOf(loja.hasCoupon()));
        values.put("area", loja.getArea());
        return updateValues(values, "_id=?", new String[]{String.valueOf(loja.getId())});
    }

    /**
     * Removes a whole food/area group, encoding the flag as queryLojas does, and returns how many
     * rows were deleted.
     */
    public int deleteLojas(boolean is_alimentacao, String area) {
        int itsFood = 0;
        if (is_alimentacao) {
            itsFood = 1;
        }
        return this.database.delete("lojas", "is_alimentacao=? AND area=?", new String[]{Integer.valueOf(itsFood).toString(), area});
    }

    public int updateValues(ContentValues values, String where, String[] args) {
        return this.database.update("lojas", values, where, args);
    }

    /**
     * Counts by running the full listing query and reading its row count.
     */
    public int countLojas(boolean food, String area) {
        Cursor cursor = queryLojas(food, area);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * _id is the primary key, so at most one row matches; null is returned when none does.
     */
    public Establishment findById(long loja_id) {
        Cursor cursor = this.database.query(true, "lojas", StoreColumns.COLUMNS, "_id=?", new String[]{Long.valueOf(loja_id).toString()}, null, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            Establishment loja = cursorToLoja(cursor);
            cursor.close();
            return loja;
        }
        cursor.close();
        return null;
    }

    /**
     * Columns are found by name, so every name read here must be among StoreColumns.COLUMNS for
     * the query to return it.
     */
    private Establishment cursorToLoja(Cursor cursor) {
        Establishment loja = new Establishment();
        // The id is read as a long and narrowed with intValue.
        loja.setId(Long.valueOf(cursor.getLong(cursor.getColumnIndex("_id"))).intValue());
        loja.setName(cursor.getString(cursor.getColumnIndex("nome")));
        loja.setSegment(cursor.getString(cursor.getColumnIndex("segmento")));
        loja.setDescription(cursor.getString(cursor.getColumnIndex("descricao")));
        loja.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        loja.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        loja.setImage(cursor.getString(cursor.getColumnIndex("imagem_url")));
        loja.setLatitude(cursor.getFloat(cursor.getColumnIndex("latitude")));
        loja.setLongitude(cursor.getFloat(cursor.getColumnIndex("longitude")));
        loja.setReservationType(cursor.getString(cursor.getColumnIndex("reserva_mesa_tipo")));
        loja.setPartnerType(cursor.getString(cursor.getColumnIndex("vitrine_parceiro_tipo")));
        loja.setPartnerUrl(cursor.getString(cursor.getColumnIndex("vitrine_parceiro_url")));
        loja.setSpecialContacts(Establishment.parseSpecialContacts(cursor.getString(cursor.getColumnIndex("contatos_especiais"))));
        // The floor id is not read back from localizacao_piso_id. It is taken from the first parsed
        // floor and left unset when pisos yields no floors.
        ArrayList<Floor> opcoes = Establishment.parseFloors(cursor.getString(cursor.getColumnIndex("pisos")));
        loja.setFloors(opcoes);
        if (opcoes.size() > 0) {
            loja.setFloorId(opcoes.get(0).getId());
        }
        loja.setPhones(Establishment.parseStringList(cursor.getString(cursor.getColumnIndex("telefones"))));
        loja.setWhatsapps(Establishment.parseStringList(cursor.getString(cursor.getColumnIndex("whatsapps"))));
        // tem_vitrine is decoded like the other flags: z starts true and is cleared when the
        // stored value is 0.
        boolean z = true;
        loja.setFood(cursor.getInt(cursor.getColumnIndex("is_alimentacao")) != 0);
        loja.setPromo(cursor.getInt(cursor.getColumnIndex("tem_promocao")) != 0);
        if (cursor.getInt(cursor.getColumnIndex("tem_vitrine")) == 0) {
            z = false;
        }
        loja.setShowcase(z);
        // A partner object is always set, so an entity read here never has a null partner, even
        // when insertLoja left onyo_ativo out.
        ActiveFlag partner = new ActiveFlag();
        partner.setActive(cursor.getInt(cursor.getColumnIndex("onyo_ativo")) != 0);
        loja.setPartner(partner);
        loja.setFloorUrl(cursor.getString(cursor.getColumnIndex("localizacao_piso_url")));
        loja.setHasCoupon(cursor.getInt(cursor.getColumnIndex("tem_cupom")) != 0);
        loja.setArea(cursor.getString(cursor.getColumnIndex("area")));
        return loja;
    }
}
