/*
 * Keeps an offline copy of an organization contact directory in SQLite, covering members, units
 * and departments, posts, levels and the relationship rows that tie a member to an account,
 * department, post and level. Downloaded change records enter through updata, which sends each
 * JSON record by its type code to a per-table writer that runs parameterized replace-into or
 * delete statements inside one transaction. The read methods join offmember with offrelationship,
 * offpost, offunit and offlevel, filter on the available_contacts or available_flow flags set by
 * updateLevelScope and updateLevelScopeFlow, and copy cursor rows into entity objects. Every
 * database handle comes from the shared DatabaseManager that the constructor initializes, and many
 * methods release it with closeDatabase when done. cleanAllData empties the tables and reseeds the
 * '-1' placeholder post and level that the join queries rely on.
 */
package com.rentedex.cmp.lib_offlinecontact.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_offlinecontact.db.entity.OfflineDelelt;
import com.rentedex.cmp.lib_offlinecontact.db.entity.OfflineDeleltItem;
import com.rentedex.cmp.lib_offlinecontact.db.entity.OfflineOrgLevel;
import com.rentedex.cmp.lib_offlinecontact.db.entity.OfflineOrgMember;
import com.rentedex.cmp.lib_offlinecontact.db.entity.OfflineOrgPost;
import com.rentedex.cmp.lib_offlinecontact.db.entity.OfflineOrgUnit;
import com.rentedex.cmp.lib_offlinecontact.db.entity.OfflineRelationship;
import com.rentedex.cmp.lib_offlinecontact.entity.CMPOfflineContactDeputyMember;
import com.rentedex.cmp.lib_offlinecontact.entity.CMPOfflineContactMember;
import com.rentedex.cmp.lib_offlinecontact.entity.OffUnit;
import com.rentedex.cmp.lib_offlinecontact.entity.SmallMember;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 离线通讯录数据库操作
 */
public class OffContactDaoImp {

    /**
     * Type codes read from each downloaded record's "type" field; updata switches on them to pick
     * the target table.
     */
    public static final String C_sTable_Type_M  = "M"; //Member 人员信息表
    public static final String C_sTable_Type_D  = "D"; //Department 部门信息表
    /**
     * U, A and D all reach spellSQL_Unit, so units, accounts and departments share the offunit
     * table.
     */
    public static final String C_sTable_Type_U  = "U"; //Unit 单位信息表
    public static final String C_sTable_Type_P  = "P"; //Post 职位信息表
    public static final String C_sTable_Type_L  = "L"; //Level 职务等级信息表
    public static final String C_sTable_Type_A  = "A"; //Account 单位信息
    /**
     * MR records go to offrelationship, the table that links a member to an account (aid),
     * department (did), post (pid) and level (lid).
     */
    public static final String C_sTable_Type_MR = "MR"; //Relation 关系信息表

    /**
     * Values of a record's "handle" field; the spellSQL writers ignore any other value, so such a
     * record changes nothing.
     */
    public static final String C_sTable_HandleType_Insert = "insert";
    public static final String C_sTable_HandleType_Delete = "delete";

    private Context mContext = null;

    /**
     * Initializes the DatabaseManager singleton here, before any method of this DAO calls
     * DatabaseManager.getInstance() to open the database.
     */
    public OffContactDaoImp(Context context) {
        DatabaseManager.initializeInstance(context);
        mContext = context;
    }

    /**
     * Empties every table listed in OffDatabaseHelper.tables and reinserts the placeholder level
     * and post with _id '-1'; returns true on success and false if any statement throws.
     */
    public boolean cleanAllData() {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance()
                .openDatabase("cleanAllData");

        try {
            // A transaction makes the wipe and the reseed land together; if any step throws,
            // endTransaction in the finally block rolls back to the previous contents.
            sqLiteDatabase.beginTransaction();
            for (String table : OffDatabaseHelper.tables) {
                sqLiteDatabase.execSQL(new StringBuilder("DELETE").append(" FROM ")
                        .append(table).toString());
            }

            // Placeholder level with _id '-1' and the name 外部人员. The member queries join offlevel
            // on r.lid with INNER JOIN, so relationship rows pointing at level -1 only show up
            // while this row exists; for such rows the member's own elevel text is shown instead
            // of this name.
            String levelAddSQL = new StringBuilder("replace into ")
                    .append("offlevel")
                    .append("(")
                    .append("_id")
                    .append(",")
                    .append("name")
                    .append(",")
                    .append("sortid")
                    .append(",")
                    .append("mark")
                    .append(",")
                    .append("accountid")
                    .append(",")
                    .append("scope")
                    .append(",")
                    .append("levelid")
                    .append(",")
                    .append("grouplevelid")
                    .append(",")
                    .append("view")
                    .append(",")
                    .append("expanding1")
                    .append(",")
                    .append("expanding2")
                    .append(",")
                    .append("expanding3")
                    .append(",")
                    .append("expanding4")
                    .append(")")
                    .append("values('-1','外部人员','-1','-1','-1','0','-1','-1',1,'','','','')")
                    .toString();
            sqLiteDatabase.execSQL(levelAddSQL);


            // Placeholder post with _id '-1', needed for the same reason as the level: the INNER
            // JOIN on r.pid keeps relationship rows with pid -1, and the queries then show the
            // member's own epost instead of this post name.
            String postAddSQL = new StringBuilder("replace into ")
                    .append("offpost").append("(")
                    .append("_id").append(",")
                    .append("name").append(",")
                    .append("sortid").append(",")
                    .append("accountid").append(",")
                    .append("mark").append(",")
                    .append("view").append(",")
                    .append("expanding1").append(",")
                    .append("expanding2").append(",")
                    .append("expanding3").append(",")
                    .append("expanding4").append(")")
                    .append("values('-1','外部人员','-1','-1','-1','1','','','','')")
                    .toString();
            sqLiteDatabase.execSQL(postAddSQL);
            // Without this call endTransaction rolls everything back, so it has to stay the last
            // step in the try block.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            // The failure is only logged; the caller sees false, and the finally block still rolls
            // back and closes the database before the method returns.
            LogUtils.e(e.toString());
            e.printStackTrace();

            return false;
        } finally {
            sqLiteDatabase.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }

        return true;
    }

    /**
     * Reads offmember rows, filtered by _id when memberID is non-null, and returns an
     * OfflineOrgMember built from the last row read, or null when no row matches.
     */
    public OfflineOrgMember queryAllMemberID(String memberID) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance()
                .openDatabase("queryAllMemberName");
        // _id,name,sortid,spell,fspell,mobilephone,tel,ws,email,ins,view,mark,elevel,epost 14个
        String[] columns = new String[]{
                "_id",
                "name",
                "sortid",
                "spell",
                "fspell",
                "mobilephone",
                "tel",
                "ws",
                "email",
                "ins",
                "view",
                "mark",
                "elevel",
                "epost",
        };
        String where = null;    // 查询的条件字段
        String[] whereArgs = new String[]{memberID};
        // A null memberID drops the WHERE clause, so every member row is read and the result is
        // the member whose fspell sorts last.
        if (memberID == null) {
            where = null;
            whereArgs = null;
        } else {
            where = "_id" + "=?";
        }
        // Rows come back ordered by fspell ascending. That order only matters for the null-id
        // case, because an _id filter normally yields at most one row.
        Cursor cursor = sqLiteDatabase.query("offmember",
                columns, where, whereArgs, null, null, "fspell" + " asc", null);
        List<OfflineOrgMember> temp = new ArrayList<OfflineOrgMember>();
        OfflineOrgMember member = null;

        // Each pass builds a new object and assigns it to member, so only the row read last
        // survives the loop.
        while (cursor.moveToNext()) {

            member = new OfflineOrgMember();

            String o = cursor.getString(cursor
                    .getColumnIndex("_id"));
            String n = cursor.getString(cursor
                    .getColumnIndex("name"));

            // sortid is read as a long and stored with setS; in the member insert it is written as
            // getS() + "" text.
            long s = cursor.getLong(cursor
                    .getColumnIndex("sortid"));
            String spell = cursor.getString(cursor
                    .getColumnIndex("spell"));
            String fspell = cursor.getString(cursor
                    .getColumnIndex("fspell"));
            String mobilephone = cursor.getString(cursor
                    .getColumnIndex("mobilephone"));
            String tel = cursor.getString(cursor
                    .getColumnIndex("tel"));
            String ws = cursor.getString(cursor
                    .getColumnIndex("ws"));
            String email = cursor.getString(cursor
                    .getColumnIndex("email"));
            int ins = cursor.getInt(cursor
                    .getColumnIndex("ins"));
            int view = cursor.getInt(cursor
                    .getColumnIndex("view"));
            String mark = cursor.getString(cursor
                    .getColumnIndex("mark"));
            String eLevel = cursor.getString(cursor
                    .getColumnIndex("elevel"));
            String ePost = cursor.getString(cursor
                    .getColumnIndex("epost"));
            member.setoId(o);
            member.setN(n);
            member.setS(s);
            member.setPinyin(spell);
            member.setFirstLetter(fspell);
            // The mobilephone column goes into setOff, the same field spellSQLMember writes back
            // to mobilephone through getOff().
            member.setOff(mobilephone);
            member.setTe(tel);
            member.setWs(ws);
            member.setEm(email);
            member.setIns(ins);
            member.setV(view);
            member.setM(mark);
            member.seteLevel(eLevel);
            member.setePost(ePost);

        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return member;
    }

    /**
     * 按照人员姓名查询人员信息
     *
     * @param aID        单位ID
     * @param memberName 人员姓名
     * @return 返回查询结果list
     */
    public List<OfflineOrgMember> queryMemberByName(String aID, String memberName) {

        // Lists members of account aID whose name contains memberName. Only relationship rows of
        // type '1' with available_contacts = 1 count, and the joins to offpost and offunit drop
        // any row whose post or department is missing.
        String sql = "SELECT DISTINCT m._id as memberId " +
                ", m.sortid  as memberSort " +
                ", m.name  as memberName " +
                ", m.spell  as pinYin " +
                ", m.tel  as tel " +
                ", m.mobilephone  as mobilePhone " +
                ", m.email  as mail " +
                ", m.mark as mark " +
                ", m.epost  as ePost " +
                ", p._id as pId " +
                ", p.name  as postName  " +
                ", r.did as dept " +
                ", u.name as deptName " +
                ", m.elevel as elevel  " +
                "FROM offmember as m , offrelationship as r ," +
                "offpost as p , offunit as u " +
                "where r.mid = m._id and r.pid =  p._id " +
                "and r.did = u._id " +
                "and r.type ='1' and r.available_contacts = 1 " +
                "and r.aid = ? and m.name like ? " + // aid 和 人员信息
                "order by memberSort";
        // The name is wrapped as %name% for a substring match. A null memberName becomes the
        // pattern "%null%", and any % or _ inside the name also acts as a wildcard.
        Cursor cursor = DatabaseManager.getInstance()
                .openDatabase("queryAllMemberName")
                .rawQuery(sql, new String[]{aID, "%" + memberName + "%"});

        List<OfflineOrgMember> members = new ArrayList<OfflineOrgMember>();
        while (cursor.moveToNext()) {
            OfflineOrgMember member = new OfflineOrgMember();
            // Columns are read by position, so the order of the SELECT list above must not change:
            // 0 memberId, 1 memberSort, 2 memberName, and on to 12 deptName.
            String o = cursor.getString(0);
            long s = cursor.getLong(1);
            String n = cursor.getString(2);
            String spell = cursor.getString(3);
            String tel = cursor.getString(4);
            String mobilePhone = cursor.getString(5);
            String email = cursor.getString(6);
            String mark = cursor.getString(7);
            String ePost = cursor.getString(8);
            int pId = cursor.getInt(9);
            String pn = cursor.getString(10);
            String deptId = cursor.getString(11);
            String dn = cursor.getString(12);

            member.setoId(o);
            member.setN(n);
            member.setS(s);
            member.setPinyin(spell);

            member.setOff(mobilePhone);
            member.setTe(tel);

            member.setEm(email);
            member.setM(mark);

            // pId -1 marks the placeholder post from cleanAllData, so the member's own epost text
            // is shown in place of the name 外部人员.
            if (pId == -1) {
                member.setePost(ePost);
            } else {
                member.setePost(pn);
            }
            member.setDepName(dn);
            members.add(member);


        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return members;
    }

    /**
     * 根据单位ID获取职务级别列表
     *
     * @param aID
     * @return
     */
    public List<OfflineOrgLevel> getLevelByAccountId(String aID) {
        // Returns every offlevel row whose accountid equals aID, in the order the table returns
        // them. The scope column ends up in setS and levelid in setL.
        Cursor cursor = DatabaseManager.getInstance()
                .openDatabase("getLevelByAccountId").query("offlevel", null,
                        "accountid" + "= ? ",
                        new String[]{aID},
                        null, null, null);
        List<OfflineOrgLevel> temp = new ArrayList<OfflineOrgLevel>();
        while (cursor.moveToNext()) {
            OfflineOrgLevel level = new OfflineOrgLevel();
            String aId = cursor.getString(cursor
                    .getColumnIndex("accountid"));
            String gl = cursor.getString(cursor
                    .getColumnIndex("grouplevelid"));
            int l = cursor.getInt(cursor
                    .getColumnIndex("levelid"));
            String o = cursor.getString(cursor
                    .getColumnIndex("_id"));
            String n = cursor.getString(cursor
                    .getColumnIndex("name"));
            String m = cursor.getString(cursor
                    .getColumnIndex("mark"));
            int v = cursor.getInt(cursor
                    .getColumnIndex("view"));
            int scope = cursor.getInt(cursor
                    .getColumnIndex("scope"));
            level.setaId(aId);
            level.setGl(gl);
            level.setL(l);
            level.setoId(o);
            level.setN(n);
            level.setM(m);
            level.setV(v);
            level.setS(scope);
            temp.add(level);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return temp;
    }

    /**
     * Uses the path of the unit whose _id is aID and returns the ids of every unit whose path
     * starts with it, the unit itself included. The parentId argument takes no part in the lookup.
     */
    public List<String> getAllDepartChildren(String aID, String parentId) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance()
                .openDatabase("getAllDepartChildren");
        String path = "";
        Cursor cursor = sqLiteDatabase.query("offunit",
                new String[]{"path"},
                "_id" + "= ?", new String[]{aID}, null,
                null, null);
        // Each row overwrites path, so the last row read supplies it. A row with a null path
        // leaves path null.
        while (cursor.moveToNext()) {
            String pa = cursor.getString(0);
            path = pa;
        }
        cursor.close();
        cursor = null;
        List<String> idList = new ArrayList<String>();
        // A missing unit or an empty or null path returns an empty list before the second query
        // runs.
        if (TextUtils.isEmpty(path)) {
            return idList;
        }
        // Prefix match on the stored path: for a path of "0001/" the pattern "0001/%" matches
        // "0001/" itself and "0001/0005/" below it.
        cursor = sqLiteDatabase.query("offunit",
                new String[]{"_id"},
                "path" + " LIKE ?",
                new String[]{path + "%"}, null, null, null);
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            idList.add(id);
        }
        cursor.close();
        cursor = null;
        return idList;
    }

    /**
     * 根据上级ID获取下级单位/部门列表
     *
     * @param aID
     * @return
     */
    public List<OfflineOrgUnit> getAllDepartByID(String aID) {
        // Returns the direct children of the unit aID, found by their parentid column and built as
        // OfflineOrgUnit objects.
        String sql = "parentid = ?";
        // Sorting by internal descending puts rows with the higher internal value first, for
        // example internal 1 ahead of 0, then orders each group by sortid.
        Cursor cursor = DatabaseManager.getInstance()
                .openDatabase("getAllDepartByID").query("offunit", null,
                        sql, new String[]{aID}, null, null, "internal" + " desc," + "sortid", null);
        List<OfflineOrgUnit> temp = new ArrayList<OfflineOrgUnit>();
        while (cursor.moveToNext()) {
            // The _id column fills both setaId and setoId, so the two getters return the same
            // value for a unit read here.
            OfflineOrgUnit level = new OfflineOrgUnit();
            String aId = cursor.getString(cursor
                    .getColumnIndex("_id"));
            String pa = cursor.getString(cursor
                    .getColumnIndex("path"));
            String fa = cursor.getString(cursor
                    .getColumnIndex("parentid"));
            int sc = cursor.getInt(cursor
                    .getColumnIndex("scope"));
            level.setaId(aId);
            level.setPa(pa);
            level.setFa(fa);
            level.setSc(sc);

            String o = cursor.getString(cursor
                    .getColumnIndex("_id"));
            String n = cursor.getString(cursor
                    .getColumnIndex("name"));
            String m = cursor.getString(cursor
                    .getColumnIndex("org_mark"));
            String t = cursor.getString(cursor
                    .getColumnIndex("type"));
            int v = cursor.getInt(cursor
                    .getColumnIndex("view"));
            int s = cursor.getInt(cursor
                    .getColumnIndex("sortid"));
            int ins = cursor.getInt(cursor
                    .getColumnIndex("internal"));
            level.setoId(o);
            level.setN(n);
            level.setM(m);
            level.setT(t);
            level.setV(v);
            level.setS(s);
            level.setIns(ins);
            temp.add(level);
        }
        cursor.close();
        return temp;
    }

    /**
     * Returns the id and ws value of members whose ins is 0 and who have a relationship row in
     * accountID.
     */
    public List<SmallMember> getSmallMember(String accountID) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("getSmallMember");

        // The query has no DISTINCT, so a member with several relationship rows in the account
        // appears once per row.
        String sql = "select m._id, m.ws from offmember as m " +
                "inner join offrelationship as r " +
                "on m._id = r.mid " + " where m.ins = 0 " +
                "and r.aid = ?";
        String[] args = new String[]{accountID};
        LogUtils.i("查询SQL" + sql);
        Cursor cursor = db.rawQuery(sql, args);
        List<SmallMember> temp = new ArrayList<SmallMember>();
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            String ws = cursor.getString(1);

            SmallMember smallMember = new SmallMember();
            smallMember.setId(id);
            smallMember.setWs(ws);
            temp.add(smallMember);
        }
        cursor.close();
        return temp;
    }

    /**
     * 根据account ID 获取当前账户人员列表
     *
     * @param aID
     * @return
     */
    public List<CMPOfflineContactMember> getMemberByAccountIdID(String aID) {

        // Builds the full contact list for account aID. After one main query, it runs one
        // deputy-post query per member, one department query, and one query for each level climbed
        // up the department tree.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("getMemberByAccountIdID");

        // The inner query joins each usable relationship row (available_contacts = 1) to its post,
        // department (uu), account unit (u) and level. The outer GROUP BY memberId folds a member
        // with several relationship rows, such as type '1' and type '2', into one row. The result
        // is then sorted by sortS, which is offmember.expanding1, the upper-cased pinyin that
        // spellSQLMember stores there.
        String sql = " SELECT DISTINCT * FROM ( " +
                "SELECT DISTINCT " +
                " m._id AS memberId, " +
                " m.sortid AS memberSort, " +
                " m.name AS memberName, " +
                " m.spell  AS pinYin, " +
                " m.fspell AS fspell, " +
                " m.tel  AS tel, " +
                " m.mobilephone  AS mobilePhone , " +
                " m.email  AS mail, " +
                " m.mark AS mark, " +
                " m.epost AS ePost, " +
                " p._id AS pId , " +
                " p.name AS postName, " +
                " uu.name AS depName, " + // 用户所属部门
                " r.show_tel AS showTel , " +
                " r.show_level AS showLevel , " +
                " m.expanding1 AS sortS, " +
                " l.name as levname, " +
                " l._id as levid, " +
                " m.elevel as elevel, " +
                " m.workadds as workadds, " +
                " m.wx as wx, " +
                " m.wb as wb, " +
                " m.homeadds as homeadds, " +
                " m.port as port, " +
                " m.adds as adds, " +
                "  r.did as depId, " +
                "  uu.internal as interval, " +
                "  m.ins as ins " +
                "  FROM offmember AS m " +
                "INNER JOIN offrelationship AS r " +
                " ON r.mid = m._id " +
                "INNER JOIN offpost AS p " +
                " ON p._id = r.pid " +
                "INNER JOIN offunit AS u " +
                " ON u._id = r.aid " +
                "INNER JOIN offunit AS uu " +
                " ON uu._id = r.did " +
                "INNER JOIN offlevel AS l " +
                " ON l._id=r.lid " +
                "WHERE r.AVAILABLE_CONTACTS = 1 " + // 是否可用于联系人
                "AND r.AID = ? " +
                "ORDER BY r.type DESC " +
                ") AS tmp_tb_memeber " +
                " GROUP BY tmp_tb_memeber.memberId " +
                " ORDER BY tmp_tb_memeber.sortS";

        // Times the whole build, nested queries included, for the log line at the end.
        long startTime = System.currentTimeMillis();

        Cursor cursor = db.rawQuery(sql, new String[]{aID});
        List<CMPOfflineContactMember> temp = new ArrayList<CMPOfflineContactMember>();
        while (cursor.moveToNext()) {

            // Reads by position: 15 is sortS and is not read, 16 levname, 17 levid, 18 elevel, and
            // 26 is uu.internal under the alias interval.
            String orgID = cursor.getString(0);
            long s = cursor.getLong(1);
            String n = cursor.getString(2);
            String spell = cursor.getString(3);
            String fspell = cursor.getString(4);
            String tel = cursor.getString(5);
            String mobilephone = cursor.getString(6);
            String email = cursor.getString(7);
            String mark = cursor.getString(8);
            String ePost = cursor.getString(9);
            String pId = cursor.getString(10);
            String pn = cursor.getString(11);
            String dn = cursor.getString(12);
            int showtel = cursor.getInt(13);
            int showlevel = cursor.getInt(14);
            // levelID comes from column 17 and levelName from column 16; the indices are not in
            // order because they follow the SELECT list, not the variable order.
            String levelID = cursor.getString(17);
            String levelName = cursor.getString(16);
            String customLevelName = cursor.getString(18);
            String workadds = cursor.getString(19);
            String wx = cursor.getString(20);
            String wb = cursor.getString(21);
            String homeadds = cursor.getString(22);
            String port = cursor.getString(23);
            String adds = cursor.getString(24);
            String depId = cursor.getString(25);
            String internal = cursor.getString(26);
            String ins = cursor.getString(27);

            CMPOfflineContactMember member = new CMPOfflineContactMember();
            member.setInternal(internal);
            member.setIns(ins);
            member.setWorkadds(workadds);
            member.setWx(wx);
            member.setWb(wb);
            member.setHomeadds(homeadds);
            member.setPort(port);
            member.setAdds(adds);

            member.setOrgID(orgID);
            member.setaID(aID);

            // The numeric sortid becomes a string, for example 12 turns into "12".
            member.setSort("" + s);

            member.setName(n);
            member.setNameSpell(spell);
            member.setMobilePhone(mobilephone);
            member.setTel(tel);
            member.setMail(email);
            member.setMark(mark);
            // Post id "-1" is the placeholder post, so the member's own epost text is used as the
            // post name.
            if ("-1".equals(pId)) {
                member.setPostName(ePost);
            } else {
                member.setPostName(pn);
            }
            member.setFirstLetter(fspell);
            member.setDeptName(dn);
            member.setDepID(depId);
            member.setShowTel(showtel);
            member.setShowLevel(showlevel);
            // Level id "-1" is the placeholder level, so the member's own elevel text from column
            // 18 is used as the level name.
            if ("-1".equals(levelID)) {
                member.setLevName(customLevelName);
            } else {
                member.setLevName(levelName);
            }
            member.setLevID(levelID);

            //兼岗
            Cursor cjgcursor = db
                    .rawQuery(
                            "SELECT p.name, u.name FROM offpost AS p "
                                    + "INNER JOIN offrelationship AS r "
                                    + " ON r.pid = p._id "
                                    + "INNER JOIN offunit AS u ON r.did = u._id "
                                    + "WHERE r.MID = ? AND r.TYPE = '2'",
                            new String[]{member.getOrgID()});
            // Gathers the member's deputy posts, the relationship rows of type '2', as pairs of
            // post name and department name.
            List<CMPOfflineContactDeputyMember> cjgArray = new ArrayList<CMPOfflineContactDeputyMember>();
            while (cjgcursor.moveToNext()) {
                CMPOfflineContactDeputyMember deputyMember = new CMPOfflineContactDeputyMember(cjgcursor.getString(0), cjgcursor.getString(1));
                cjgArray.add(deputyMember);
            }
            cjgcursor.close();
            member.setDeputyPostName(cjgArray);

            // Finds the member's main department through the relationship rows of type '1'.
            Cursor dCursor = db.rawQuery("SELECT u._id, u.name, u.parentid, u.internal FROM offunit AS u "
                            + "INNER JOIN offrelationship AS r "
                            + " ON r.did = u._id "
                            + "WHERE r.MID = ? AND r.TYPE = '1'",
                    new String[]{member.getOrgID()});
            List<OffUnit> dArray = new ArrayList<>();
            // Only the first type '1' row is used. A member with no such row gets an empty
            // parentDepts list.
            if (dCursor.moveToNext()) {
                OffUnit offUnit = new OffUnit(dCursor.getString(0), dCursor.getString(1), dCursor.getString(2), dCursor.getString(3));
                dArray.add(offUnit);
                // Climbs the parentid chain through getParentDeptId until a parent id has no
                // offunit row, so the chain must end at an id that is not in the table.
                do {
                    offUnit = getParentDeptId(db, offUnit.getParentId());
                    if (offUnit != null) {
                        // Each parent is inserted at index 0, so the list runs from the top unit
                        // down to the member's department: D with parent C, and C with parent A
                        // whose parent is missing, gives [A, C, D].
                        dArray.add(0, offUnit);
                    }
                } while (offUnit != null);
            }
            dCursor.close();
            member.setParentDepts(dArray);

            temp.add(member);
        }
        // The database is released only after the loop, because the nested deputy and department
        // queries run on the same db handle.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        long endTime = System.currentTimeMillis();
        LogUtils.i("查询时间" + (endTime - startTime));

        return temp;
    }

    /**
     * 根据account ID 获取当前账户可用于流程的人员列表
     *
     * @param aID
     * @return
     */
    public List<CMPOfflineContactMember> getFlowMemberByAccountIdID(String aID) {

        // Same result shape as getMemberByAccountIdID, but only relationship rows with
        // available_flow = 1 count, so updateLevelScopeFlow decides who shows up here.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("getMemberByAccountIdID");

        // Same column list and positions as getMemberByAccountIdID; the only difference is the
        // WHERE filter on available_flow.
        String sql = " SELECT DISTINCT * FROM ( " +
                "SELECT DISTINCT " +
                " m._id AS memberId, " +
                " m.sortid AS memberSort, " +
                " m.name AS memberName, " +
                " m.spell  AS pinYin, " +
                " m.fspell AS fspell, " +
                " m.tel  AS tel, " +
                " m.mobilephone  AS mobilePhone , " +
                " m.email  AS mail, " +
                " m.mark AS mark, " +
                " m.epost AS ePost, " +
                " p._id AS pId , " +
                " p.name AS postName, " +
                " uu.name AS depName, " + // 用户所属部门
                " r.show_tel AS showTel , " +
                " r.show_level AS showLevel , " +
                " m.expanding1 AS sortS, " +
                " l.name as levname, " +
                " l._id as levid, " +
                " m.elevel as elevel, " +
                " m.workadds as workadds, " +
                " m.wx as wx, " +
                " m.wb as wb, " +
                " m.homeadds as homeadds, " +
                " m.port as port, " +
                " m.adds as adds, " +
                "  r.did as depId, " +
                "  uu.internal as interval, " +
                "  m.ins as ins " +
                "  FROM offmember AS m " +
                "INNER JOIN offrelationship AS r " +
                " ON r.mid = m._id " +
                "INNER JOIN offpost AS p " +
                " ON p._id = r.pid " +
                "INNER JOIN offunit AS u " +
                " ON u._id = r.aid " +
                "INNER JOIN offunit AS uu " +
                " ON uu._id = r.did " +
                "INNER JOIN offlevel AS l " +
                " ON l._id=r.lid " +
                "WHERE r.available_flow= 1 " + // 是否可用于工作流
                "AND r.AID = ? " +
                "ORDER BY r.type DESC " +
                ") AS tmp_tb_memeber " +
                " GROUP BY tmp_tb_memeber.memberId " +
                " ORDER BY tmp_tb_memeber.sortS";

        long startTime = System.currentTimeMillis();

        Cursor cursor = db.rawQuery(sql, new String[]{aID});
        List<CMPOfflineContactMember> temp = new ArrayList<CMPOfflineContactMember>();
        while (cursor.moveToNext()) {

            // Positions match getMemberByAccountIdID: 16 levname, 17 levid, 18 elevel, 26
            // department internal, 27 ins.
            String orgID = cursor.getString(0);
            long s = cursor.getLong(1);
            String n = cursor.getString(2);
            String spell = cursor.getString(3);
            String fspell = cursor.getString(4);
            String tel = cursor.getString(5);
            String mobilephone = cursor.getString(6);
            String email = cursor.getString(7);
            String mark = cursor.getString(8);
            String ePost = cursor.getString(9);
            String pId = cursor.getString(10);
            String pn = cursor.getString(11);
            String dn = cursor.getString(12);
            int showtel = cursor.getInt(13);
            int showlevel = cursor.getInt(14);
            String levelID = cursor.getString(17);
            String levelName = cursor.getString(16);
            String customLevelName = cursor.getString(18);
            String workadds = cursor.getString(19);
            String wx = cursor.getString(20);
            String wb = cursor.getString(21);
            String homeadds = cursor.getString(22);
            String port = cursor.getString(23);
            String adds = cursor.getString(24);
            String depId = cursor.getString(25);
            String internal = cursor.getString(26);
            String ins = cursor.getString(27);

            CMPOfflineContactMember member = new CMPOfflineContactMember();
            member.setInternal(internal);
            member.setIns(ins);
            member.setWorkadds(workadds);
            member.setWx(wx);
            member.setWb(wb);
            member.setHomeadds(homeadds);
            member.setPort(port);
            member.setAdds(adds);

            member.setOrgID(orgID);
            member.setaID(aID);

            member.setSort("" + s);

            member.setName(n);
            member.setNameSpell(spell);
            member.setMobilePhone(mobilephone);
            member.setTel(tel);
            member.setMail(email);
            member.setMark(mark);
            if ("-1".equals(pId)) {
                member.setPostName(ePost);
            } else {
                member.setPostName(pn);
            }
            member.setFirstLetter(fspell);
            member.setDeptName(dn);
            member.setDepID(depId);
            member.setShowTel(showtel);
            member.setShowLevel(showlevel);
            // "-1" is the placeholder level, so the member's own elevel text from column 18
            // replaces its name.
            if ("-1".equals(levelID)) {
                member.setLevName(customLevelName);
            } else {
                member.setLevName(levelName);
            }
            member.setLevID(levelID);

            //兼岗
            Cursor cjgcursor = db
                    .rawQuery(
                            "SELECT p.name, u.name FROM offpost AS p "
                                    + "INNER JOIN offrelationship AS r "
                                    + " ON r.pid = p._id "
                                    + "INNER JOIN offunit AS u ON r.did = u._id "
                                    + "WHERE r.MID = ? AND r.TYPE = '2'",
                            new String[]{member.getOrgID()});
            List<CMPOfflineContactDeputyMember> cjgArray = new ArrayList<CMPOfflineContactDeputyMember>();
            while (cjgcursor.moveToNext()) {
                CMPOfflineContactDeputyMember deputyMember = new CMPOfflineContactDeputyMember(cjgcursor.getString(0), cjgcursor.getString(1));
                cjgArray.add(deputyMember);
            }
            cjgcursor.close();
            member.setDeputyPostName(cjgArray);

            Cursor dCursor = db.rawQuery("SELECT u._id, u.name, u.parentid, u.internal FROM offunit AS u "
                            + "INNER JOIN offrelationship AS r "
                            + " ON r.did = u._id "
                            + "WHERE r.MID = ? AND r.TYPE = '1'",
                    new String[]{member.getOrgID()});
            List<OffUnit> dArray = new ArrayList<>();
            // Builds the same top-to-bottom department chain as in getMemberByAccountIdID,
            // starting from the first type '1' relationship row.
            if (dCursor.moveToNext()) {
                OffUnit offUnit = new OffUnit(dCursor.getString(0), dCursor.getString(1), dCursor.getString(2), dCursor.getString(3));
                dArray.add(offUnit);
                do {
                    offUnit = getParentDeptId(db, offUnit.getParentId());
                    if (offUnit != null) {
                        dArray.add(0, offUnit);
                    }
                } while (offUnit != null);
            }
            dCursor.close();
            member.setParentDepts(dArray);

            temp.add(member);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        long endTime = System.currentTimeMillis();
        LogUtils.i("查询时间" + (endTime - startTime));

        return temp;
    }


    /**
     * Looks up one offunit row by _id on the caller's open handle and returns it as an OffUnit, or
     * null when no row matches. The handle is not closed here because the callers keep using it.
     */
    private OffUnit getParentDeptId(SQLiteDatabase db, String id) {
        Cursor cursor = db
                .rawQuery(
                        "SELECT u._id, u.name, u.parentid, u.internal FROM offunit AS u "
                                + "WHERE u._id = ?",
                        new String[]{id});
        // Returns on the first row and closes the cursor before returning; the close below only
        // runs when nothing matched.
        while (cursor.moveToNext()) {
            OffUnit offUnit = new OffUnit(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
            cursor.close();
            return offUnit;
        }
        cursor.close();
        return null;
    }

    /**
     * Returns the count(*) of usable relationship rows whose DID is aDepID and whose post, account
     * unit, department and level rows all exist.
     */
    public int getMemberCountByDepID(String aDepID) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(
                "getMemberCountByDepID");

        // The count is of joined relationship rows, not distinct members, so a member with two
        // such rows in the department is counted twice. The outer SELECT DISTINCT passes on the
        // single count row.
        String sql = " SELECT DISTINCT * FROM ( " +
                "SELECT " +
                "count(*) "
                + "FROM offmember AS m " +
                "INNER JOIN offrelationship AS r " +
                " ON r.mid = m._id " +
                "INNER JOIN offpost AS p " +
                " ON p._id = r.pid " +
                "INNER JOIN offunit AS u " +
                " ON u._id = r.aid " +
                "INNER JOIN offunit AS uu " +
                " ON uu._id = r.did " +
                "INNER JOIN offlevel AS l " +
                " ON l._id=r.lid " +
                "WHERE r.AVAILABLE_CONTACTS = 1 " +
                "AND r.DID = ? " +
                "ORDER BY r.type DESC " +
                ")";
        Cursor cursor = db.rawQuery(sql, new String[]{aDepID});
        int memberCount = 0;
        // count(*) always yields one row, so memberCount ends up holding that count.
        while (cursor.moveToNext()) {
            memberCount = cursor.getInt(0);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return memberCount;
    }

    /**
     * 根据department ID 获取当前部门人员列表
     *
     * @param aDepID
     * @return
     */
    public List<CMPOfflineContactMember> getMemberByDepID(String aDepID, int offset, int limit) {
        // Returns one page of the contacts in department aDepID, ordered by numeric sortid and
        // folded to one row per member. Deputy posts and parent departments are not loaded here.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(
                "getMemberByAccountIdID");

        // offset and limit are put into the SQL text. SQLite reads "limit a,b" as skip a rows and
        // return b, so offset 20 with limit 20 yields rows 21 to 40.
        String sql = " SELECT DISTINCT * FROM ( " +
                "SELECT DISTINCT " +
                " m._id AS memberId, " +
                " m.sortid AS memberSort, " +
                " m.name AS memberName, " +
                " m.spell  AS pinYin, " +
                " m.fspell AS fspell, " +
                " m.tel  AS tel, " +
                " m.mobilephone  AS mobilePhone , " +
                " m.email  AS mail, " +
                " m.mark AS mark, " +
                " m.epost AS ePost, " +
                " p._id AS pId , " +
                " p.name AS postName, " +
                " uu.name AS depName, " +
                " r.show_tel AS showTel , " +
                " r.show_level AS showLevel , " +
                " m.expanding1 AS sortS, " +
                " r.did AS depId, " +
                " r.aid AS aId, " +
                " l.name as levname, " +
                " l._id as levid, " +
                " m.ins as ins, " +
                " uu.internal as internal " +
                " FROM offmember AS m " +
                "INNER JOIN offrelationship AS r " +
                " ON r.mid = m._id " +
                "INNER JOIN offpost AS p " +
                " ON p._id = r.pid " +
                "INNER JOIN offunit AS u " +
                " ON u._id = r.aid " +
                "INNER JOIN offunit AS uu " +
                " ON uu._id = r.did " +
                "INNER JOIN offlevel AS l " +
                " ON l._id=r.lid " +
                "WHERE r.AVAILABLE_CONTACTS = 1 " +
                "AND r.DID = ? " +
                "ORDER BY r.type DESC " +
                ") AS tmp_tb_memeber " +
                " GROUP BY tmp_tb_memeber.memberId " +
                " ORDER BY tmp_tb_memeber.memberSort limit " + offset + "," + limit;

        long startTime = System.currentTimeMillis();

        // Only the department id is a bound argument; the paging numbers are already in the SQL
        // string.
        Cursor cursor = db.rawQuery(sql, new String[]{aDepID});
        List<CMPOfflineContactMember> temp = new ArrayList<CMPOfflineContactMember>();

        while (cursor.moveToNext()) {

            String orgID = cursor.getString(0);
            long s = cursor.getLong(1);
            String n = cursor.getString(2);
            String spell = cursor.getString(3);
            String fspell = cursor.getString(4);
            String tel = cursor.getString(5);
            String mobilephone = cursor.getString(6);
            String email = cursor.getString(7);
            String mark = cursor.getString(8);
            String ePost = cursor.getString(9);
            String pId = cursor.getString(10);
            String pn = cursor.getString(11);
            String dn = cursor.getString(12);
            int showtel = cursor.getInt(13);
            int showlevel = cursor.getInt(14);

            // Column 15, sortS, is not read. Positions 16 to 21 are depId, aId, levname, levid,
            // ins and internal.
            String depId = cursor.getString(16);
            // aID here is the account id of the relationship row, so members of one department
            // page carry the account of their own relationship row.
            String aID = cursor.getString(17);

            String levName = cursor.getString(18);
            String levelID = cursor.getString(19);
            String ins = cursor.getString(20);

            String internal = cursor.getString(21);



            CMPOfflineContactMember member = new CMPOfflineContactMember();
            member.setIns(ins);
            member.setInternal(internal);
            member.setaID(aID);
            member.setLevID(levelID);
            member.setLevName(levName);
            member.setOrgID(orgID);
            member.setSort("" + s);
            member.setName(n);
            member.setNameSpell(spell);
            member.setMobilePhone(mobilephone);
            member.setTel(tel);
            member.setMail(email);
            member.setMark(mark);
            // The raw post id is kept alongside the resolved post name; "-1" again selects the
            // member's own epost.
            member.setPostID(pId);
            if ("-1".equals(pId)) {
                member.setPostName(ePost);
            } else {
                member.setPostName(pn);
            }
            member.setFirstLetter(fspell);
            member.setDepID(depId);
            member.setDeptName(dn);
            member.setShowTel(showtel);
            member.setShowLevel(showlevel);

            temp.add(member);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        long endTime = System.currentTimeMillis();
        LogUtils.i("查询时间" + (endTime - startTime));

        return temp;
    }

    /**
     * Returns the levels of account aID whose levelid is at least scope; for scope 3 that means
     * levelid 3, 4 and higher.
     */
    public List<OfflineOrgLevel> getLevelByScope(String aID, int scope) {
        Cursor cursor = DatabaseManager
                .getInstance()
                .openDatabase("getLevelByScope")
                .query("offlevel",
                        null,
                        "accountid" + "=? and " + "levelid" + " >= ?",
                        new String[]{aID, scope + ""},
                        null, null, null, null);
        List<OfflineOrgLevel> temp = new ArrayList<OfflineOrgLevel>();
        while (cursor.moveToNext()) {
            OfflineOrgLevel level = new OfflineOrgLevel();
            String aId = cursor.getString(cursor
                    .getColumnIndex("accountid"));
            String gl = cursor.getString(cursor
                    .getColumnIndex("grouplevelid"));
            int l = cursor.getInt(cursor
                    .getColumnIndex("levelid"));
            String o = cursor.getString(cursor
                    .getColumnIndex("_id"));
            String n = cursor.getString(cursor
                    .getColumnIndex("name"));
            String m = cursor.getString(cursor
                    .getColumnIndex("mark"));
            int v = cursor.getInt(cursor
                    .getColumnIndex("view"));
            int s = cursor.getInt(cursor
                    .getColumnIndex("scope"));
            level.setaId(aId);
            level.setGl(gl);
            level.setL(l);
            level.setoId(o);
            level.setN(n);
            level.setM(m);
            level.setV(v);
            level.setS(s);
            temp.add(level);
        }
        cursor.close();
        return temp;
    }

    /**
     * Returns the level with _id oId, built from the last row read, or null if there is none.
     */
    public OfflineOrgLevel getLevelById(String oId) {
        Cursor cursor = DatabaseManager
                .getInstance()
                .openDatabase("getLevelByScope")
                .query("offlevel",
                        null,
                        "_id" + " = ?",
                        new String[]{oId},
                        null, null, null, null);
        OfflineOrgLevel level = null;
        while (cursor.moveToNext()) {
            level = new OfflineOrgLevel();
            String aId = cursor.getString(cursor
                    .getColumnIndex("accountid"));
            String gl = cursor.getString(cursor
                    .getColumnIndex("grouplevelid"));
            int l = cursor.getInt(cursor
                    .getColumnIndex("levelid"));
            String o = cursor.getString(cursor
                    .getColumnIndex("_id"));
            String n = cursor.getString(cursor
                    .getColumnIndex("name"));
            String m = cursor.getString(cursor
                    .getColumnIndex("mark"));
            int v = cursor.getInt(cursor
                    .getColumnIndex("view"));
            int s = cursor.getInt(cursor
                    .getColumnIndex("scope"));
            level.setaId(aId);
            level.setGl(gl);
            level.setL(l);
            level.setoId(o);
            level.setN(n);
            level.setM(m);
            level.setV(v);
            level.setS(s);
        }
        cursor.close();
        return level;
    }

    /**
     * Returns the offunit row whose _id is accountId, using only the first row, or null when there
     * is none.
     */
    public OfflineOrgUnit getAccountByAccountId(String accountId) {
        Cursor cursor = DatabaseManager
                .getInstance()
                .openDatabase("getLevelByScope")
                .query("offunit",
                        null,
                        "_id" + " = ?",
                        new String[]{accountId},
                        null, null, null, null);
        OfflineOrgUnit level = null;
        // The mapping is the same as in getAllDepartByID, including _id filling both aId and oId.
        if (cursor.moveToNext()) {
            level = new OfflineOrgUnit();
            String aId = cursor.getString(cursor
                    .getColumnIndex("_id"));
            String pa = cursor.getString(cursor
                    .getColumnIndex("path"));
            String fa = cursor.getString(cursor
                    .getColumnIndex("parentid"));
            int sc = cursor.getInt(cursor
                    .getColumnIndex("scope"));
            level.setaId(aId);
            level.setPa(pa);
            level.setFa(fa);
            level.setSc(sc);

            String o = cursor.getString(cursor
                    .getColumnIndex("_id"));
            String n = cursor.getString(cursor
                    .getColumnIndex("name"));
            String m = cursor.getString(cursor
                    .getColumnIndex("org_mark"));
            String t = cursor.getString(cursor
                    .getColumnIndex("type"));
            int v = cursor.getInt(cursor
                    .getColumnIndex("view"));
            int s = cursor.getInt(cursor
                    .getColumnIndex("sortid"));
            int ins = cursor.getInt(cursor
                    .getColumnIndex("internal"));
            level.setoId(o);
            level.setN(n);
            level.setM(m);
            level.setT(t);
            level.setV(v);
            level.setS(s);
            level.setIns(ins);
        }
        cursor.close();
        return level;
    }

    /**
     * Sets available_contacts to flag on every relationship row of account aID and returns the
     * number of rows changed. The contact queries only keep rows where this value is 1.
     */
    public int updateLevelScope(String aID, int flag) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(
                "updateLevelScope");
        ContentValues cv = new ContentValues();
        cv.put("available_contacts", flag);

        int result = db.update("offrelationship", cv,
                "aid" + "= ?",
                new String[]{aID});
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }
    /**
     * Same as updateLevelScope but for available_flow, the flag that getFlowMemberByAccountIdID
     * filters on.
     */
    public int updateLevelScopeFlow(String aID, int flag) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(
                "updateLevelScope");
        ContentValues cv = new ContentValues();
        cv.put("available_flow", flag);

        int result = db.update("offrelationship", cv,
                "aid" + "= ?",
                new String[]{aID});
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    /**
     * Sets show_tel and show_level on the relationship rows of account aID whose mid is in members
     * and returns the number of rows changed. A null or empty list returns 0 without opening the
     * database.
     */
    public int updateMemberInfoShowByMembers(String aID, List<String> members, int showTel, int showLevel) {
        if (null == members || members.size() == 0) {
            return 0;
        }
        int updateUserNum=0;
        StringBuffer memberBuffer = new StringBuffer();
        // Slot 0 holds aID for the aid placeholder and slots 1 onward hold the member ids, so the
        // array has one more slot than the list.
        String[] whereArgs = new String[members.size() + 1];
        whereArgs[0] = aID;
        for (int i = 0; i < members.size(); i++) {
            // one placeholder per member id
            memberBuffer.append("?");
            // A null element turns into the string "null" through String.valueOf.
            whereArgs[i + 1] = String.valueOf(members.get(i));
            if (i != members.size() - 1) {
                memberBuffer.append(",");
            }

        }

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("getAllRelationship");
        ContentValues cv = new ContentValues();
        cv.put("show_tel", showTel);
        cv.put("show_level", showLevel);
        // With three members the clause reads "aid = ? AND mid IN (?,?,?)" and uses four
        // arguments.
        updateUserNum = db.update("offrelationship", cv,
                "aid" + " = ? AND " + "mid" + " IN (" + memberBuffer + ")",
                whereArgs);
        DatabaseManager.getInstance().closeDatabase();
        return updateUserNum;
    }

    /**
     * 根据下载数据更新本地数据
     *
     * @param jsonList
     * @return 列表为空时返回true，处理完成后返回false
     * @throws Exception
     */
    public synchronized boolean updata(List<JSONObject> jsonList) throws Exception {
        // Applies one downloaded batch of change records. It returns true for a null or empty list
        // and false once the batch has been written. It is synchronized, so calls on the same DAO
        // object run one at a time.
        if (null == jsonList) {
            return true;
        }
        if (jsonList.size() < 1) {
            return true;
        }
        // getString throws a JSONException if the first record has no "type", and that happens
        // before any transaction is opened.
        LogUtils.i("正在插入:" + jsonList.get(0).getString("type") + "_表");
        Gson gson = new Gson();
        JSONObject jsonObject;
        SQLiteDatabase db = null;
        db = DatabaseManager.getInstance().openDatabase("updata");
        try {
            // The whole batch is one transaction, so it is applied in full or not at all.
            db.beginTransaction();
            // 数据列表数量
            int size = jsonList.size();
            // 遍历列表，根据Handle类型判断是插入（insert）还是删除（delete）
            for (int i = 0; i < size; i++) {

                jsonObject = jsonList.get(i);
                // 数据类型 有关联人员、部门、岗位、等级、单位
                String type;
                // 操作类型 包括 插入或者删除
                String handle;
                // json数据，需要转换成实体类
                String entity;
                // A record without type, handle or entity throws below. Because
                // setTransactionSuccessful is then never reached, every record already applied in
                // this batch is rolled back.
                if (jsonObject.has("type") && jsonObject.has("handle") && jsonObject.has("entity")) {
                    type = jsonObject.getString("type");
                    handle = jsonObject.getString("handle");
                    entity = jsonObject.getString("entity");
                    ArrayList<OfflineDeleltItem> condition = null;
                    // For deletes, the entity also carries the condition list whose values name
                    // the rows to remove. For inserts condition stays null.
                    if (C_sTable_HandleType_Delete.equals(handle)) {
                        OfflineDelelt delelt = gson.fromJson(entity, OfflineDelelt.class);
                        condition = delelt.getCondition();
                    }
                    // The entity is also parsed into the table's own class for deletes, even
                    // though the delete paths only use condition.
                    switch (type) {
                        case C_sTable_Type_M:
                            spellSQLMember(handle, gson.fromJson(entity, OfflineOrgMember.class), condition, db);
                            break;
                        case C_sTable_Type_U:
                        // Account and department records share the unit writer, so all three types
                        // land in offunit.
                        case C_sTable_Type_A:
                        case C_sTable_Type_D:
                            spellSQL_Unit(handle, gson.fromJson(entity, OfflineOrgUnit.class), condition, db);
                            break;
                        case C_sTable_Type_P:
                            spellSQL_POST(handle, gson.fromJson(entity, OfflineOrgPost.class), condition, db);
                            break;
                        case C_sTable_Type_L:
                            spellSQL_Level(handle, gson.fromJson(entity, OfflineOrgLevel.class), condition, db);
                            break;
                        case C_sTable_Type_MR:
                            spellSQLMR(handle, gson.fromJson(entity, OfflineRelationship.class), condition, db);
                            break;
                        // An unknown type code is skipped without error and does not stop the
                        // batch.
                        default:
                            break;
                    }

                } else {
                    throw new Exception("下载的数据中没有 对应的操作属性");
                }
            }
            // Reached only when every record was handled without an exception.
            db.setTransactionSuccessful();
        } finally {
            // Rolls back unless the batch was marked successful, then releases the handle. Any
            // exception still reaches the caller.
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }

        return false;
    }

    //执行数据库操作

    /**
     * 执行member表数据操作的外层判断
     *
     * @param handle
     * @param member
     * @param condition
     * @param db
     */
    private void spellSQLMember(String handle, OfflineOrgMember member, List<OfflineDeleltItem> condition, SQLiteDatabase db) {
        // Writes one offmember change. An insert replaces the whole row, and a delete removes one
        // row per condition value, matched on _id.
        StringBuilder sb = new StringBuilder();
        switch (handle) {
            case C_sTable_HandleType_Insert:
                // Twenty-four columns with twenty-four placeholders. "replace into" removes any
                // row that clashes on a unique key before inserting, so a repeated download
                // overwrites the row instead of failing.
                sb.append("replace into ").append("offmember").append("(")
                        .append("_id").append(",")
                        .append("name").append(",")
                        .append("sortid").append(",")
                        .append("spell").append(",")
                        .append("fspell").append(",")
                        .append("mobilephone").append(",")
                        .append("tel").append(",")
                        .append("ws").append(",")
                        .append("email").append(",")
                        .append("ins").append(",")
                        .append("view").append(",")
                        .append("mark").append(",")
                        .append("elevel").append(",")
                        .append("epost").append(",")
                        .append("workadds").append(",")
                        .append("wx").append(",")
                        .append("wb").append(",")
                        .append("homeadds").append(",")
                        .append("port").append(",")
                        .append("adds").append(",")
                        .append("expanding1").append(",")
                        .append("expanding2").append(",")
                        .append("expanding3").append(",")
                        .append("expanding4").append(")")
                        .append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

                // From the pinyin, setPinyin gives the fspell initial, and the sort key stored in
                // expanding1 is the upper-cased pinyin.
                String pinyin = member.getPy();
                String firstLetter = setPinyin(pinyin);

                String pinYinSort = "";
                pinYinSort = pinyin == null ? "" : pinyin.toUpperCase();
                // A pinyin with no A to Z initial gets the "ZZZZZ" prefix so it sorts after the
                // letters. For example "zhangsan" gives "Z" and "ZHANGSAN", "123" gives "ZZ" and
                // "ZZZZZ123", and null gives "ZZ" and "ZZZZZ".
                if ("ZZ".equals(firstLetter)) {
                    pinYinSort = "ZZZZZ" + pinYinSort;
                }
                // The order of these values must match the column list above. Numeric fields are
                // turned into text with + "".
                String[] args = new String[]{
                        member.getoId(),
                        member.getN(),
                        member.getS() + "",
                        member.getPy(),
                        firstLetter,
                        member.getOff(),
                        member.getTe(),
                        member.getWs(),
                        member.getEm(),
                        member.getIns() + "",
                        member.getV() + "",
                        member.getM(),
                        member.geteLevel(),
                        member.getePost(),
                        member.getWorkadds(),
                        member.getWx(),
                        member.getWb(),
                        member.getHomeadds(),
                        member.getPort(),
                        member.getAdds(),
                        //把sort排序的字段改为保存拼音 大写
                        pinYinSort, "", "", ""
                };
                db.execSQL(sb.toString(), args);
                break;
            case C_sTable_HandleType_Delete:
                if (null != condition) {
                    for (OfflineDeleltItem item : condition) {
                        // The builder is cleared on each pass because the same sb builds every
                        // delete statement.
                        sb.setLength(0);
                        sb.append("delete from ").append("offmember").append(" where ")
                                .append("_id")
                                .append("=?");
                        String[] delelt = new String[]{
                                item.getValue(),
                        };
                        db.execSQL(sb.toString(), delelt);
                        LogUtils.i(sb + "   " + item.getValue());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes one offrelationship change. An insert replaces the whole row, and a delete removes
     * every relationship row of the member named by each condition value.
     */
    private void spellSQLMR(String handle, OfflineRelationship relationship, List<OfflineDeleltItem> condition, SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        switch (handle) {
            case C_sTable_HandleType_Insert:
                sb.append("replace into ").append("offrelationship").append("(")
                        .append("_id").append(",")
                        .append("mid").append(",")
                        .append("aid").append(",")
                        .append("did").append(",")
                        .append("pid").append(",")
                        .append("lid").append(",")
                        .append("show_tel").append(",")
                        .append("show_level").append(",")
                        .append("available_flow").append(",")
                        .append("available_form").append(",")
                        .append("available_edoc").append(",")
                        .append("available_contacts").append(",")
                        .append("type").append(",")
                        .append("expanding1").append(",")
                        .append("expanding2").append(",")
                        .append("expanding3").append(",")
                        .append("expanding4").append(")")
                        .append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

                // Seventeen values in column order. The availability flags and the type go in as
                // text, and expanding1 to expanding4 are stored empty.
                String[] args = new String[]{
                        relationship.getoId(),
                        relationship.getmId(),
                        relationship.getaId() + "",
                        relationship.getdId(),
                        relationship.getpId(),
                        relationship.getlId(),
                        relationship.getShow_tel() + "",
                        relationship.getShow_level() + "",
                        relationship.getAvailable_flow() + "",
                        relationship.getAvailable_form() + "",
                        relationship.getAvailable_edoc() + "",
                        relationship.getAvailable_contacts() + "",
                        relationship.getT() + "",
                        "", "", "", ""
                };

                db.execSQL(sb.toString(), args);
                break;
            case C_sTable_HandleType_Delete:
                if (null != condition) {
                    for (OfflineDeleltItem item : condition) {
                        sb.setLength(0);
                        // Deletes by mid, not _id, so one condition value removes all of that
                        // member's links, type '1' and type '2' alike.
                        sb.append("delete from ").append("offrelationship").append(" where ")
                                .append("mid")
                                .append("=?");
                        String[] delelt = new String[]{
                                item.getValue(),
                        };
                        db.execSQL(sb.toString(), delelt);
                        LogUtils.i(sb + "   " + item.getValue());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes one offlevel change. An insert replaces the whole row, and a delete removes one row
     * per condition value, matched on _id.
     */
    private void spellSQL_Level(String handle, OfflineOrgLevel level, List<OfflineDeleltItem> condition, SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        switch (handle) {
            case C_sTable_HandleType_Insert:
                sb.append("replace into ").append("offlevel").append("(")
                        .append("_id").append(",")
                        .append("name").append(",")
                        .append("sortid").append(",")
                        .append("mark").append(",")
                        .append("accountid").append(",")
                        .append("scope").append(",")
                        .append("levelid").append(",")
                        .append("grouplevelid").append(",")
                        .append("view").append(",")
                        .append("expanding1").append(",")
                        .append("expanding2").append(",")
                        .append("expanding3").append(",")
                        .append("expanding4").append(")")
                        .append("values(?,?,?,?,?,?,?,?,?,?,?,?,?)");
                // getS() fills both the sortid and the scope columns, and the read methods fill
                // setS from the scope column.
                String[] args = new String[]{
                        level.getoId(),
                        level.getN(),
                        level.getS() + "",
                        level.getM(),
                        level.getaId(),
                        level.getS() + "",
                        level.getL() + "",
                        level.getGl(),
                        level.getV() + "",
                        "",
                        "",
                        "",
                        "",
                };

                db.execSQL(sb.toString(), args);
                break;
            case C_sTable_HandleType_Delete:
                if (null != condition) {
                    for (OfflineDeleltItem item : condition) {
                        sb.setLength(0);
                        sb.append("delete from ").append("offlevel").append(" where ")
                                .append("_id")
                                .append("=?");
                        String[] delelt = new String[]{
                                item.getValue(),
                        };
                        db.execSQL(sb.toString(), delelt);
                        LogUtils.i(sb + "   " + item.getValue());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes one offunit change for unit, account or department records. An insert replaces the
     * whole row, and a delete removes one row per condition value, matched on _id.
     */
    private void spellSQL_Unit(String handle, OfflineOrgUnit unit, List<OfflineDeleltItem> condition, SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        switch (handle) {
            case C_sTable_HandleType_Insert:
                sb.append("replace into ").append("offunit").append("(")
                        .append("_id").append(",")
                        .append("name").append(",")
                        .append("sortid").append(",")
                        .append("parentid").append(",")
                        .append("scope").append(",")
                        .append("type").append(",")
                        .append("internal").append(",")
                        .append("view").append(",")
                        .append("path").append(",")
                        .append("org_mark").append(",")
                        .append("expanding1").append(",")
                        .append("expanding2").append(",")
                        .append("expanding3").append(",")
                        .append("expanding4").append(")")
                        .append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                // Fourteen values in column order. The + "" conversions turn a null path or mark
                // into the text "null", and that text is what getAllDepartChildren later
                // prefix-matches.
                String[] args = new String[]{
                        unit.getaId(),
                        unit.getN(),
                        unit.getS() + "",
                        unit.getFa(),
                        unit.getSc() + "",
                        unit.getT() + "",
                        unit.getIns() + "",
                        unit.getV() + "",
                        unit.getPa() + "",
                        unit.getM() + "",
                        "",
                        "",
                        "",
                        "",
                };

                db.execSQL(sb.toString(), args);
                break;
            case C_sTable_HandleType_Delete:
                if (null != condition) {
                    for (OfflineDeleltItem item : condition) {
                        sb.setLength(0);
                        // One statement per condition value, so a condition list of three ids runs
                        // three deletes.
                        sb.append("delete from ").append("offunit").append(" where ")
                                .append("_id")
                                .append("=?");
                        String[] delelt = new String[]{
                                item.getValue(),
                        };
                        db.execSQL(sb.toString(), delelt);
                        LogUtils.i(sb + "   " + item.getValue());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes one offpost change. An insert replaces the whole row, and a delete removes one row
     * per condition value, matched on _id.
     */
    private void spellSQL_POST(String handle, OfflineOrgPost post, List<OfflineDeleltItem> condition, SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        switch (handle) {
            case C_sTable_HandleType_Insert:
                sb.append("replace into ").append("offpost").append("(")
                        .append("_id").append(",")
                        .append("name").append(",")
                        .append("sortid").append(",")
                        .append("accountid").append(",")
                        .append("mark").append(",")
                        .append("view").append(",")
                        .append("expanding1").append(",")
                        .append("expanding2").append(",")
                        .append("expanding3").append(",")
                        .append("expanding4").append(")")
                        .append("values(?,?,?,?,?,?,?,?,?,?)");
                // Ten values in column order. mark and view are stored as text through + "", and
                // expanding1 to expanding4 are left empty.
                String[] args = new String[]{
                        post.getoId(),
                        post.getN(),
                        post.getS() + "",
                        post.getaId(),
                        post.getM() + "",
                        post.getV() + "",
                        "",
                        "",
                        "",
                        "",
                };

                db.execSQL(sb.toString(), args);
                break;
            case C_sTable_HandleType_Delete:
                if (null != condition) {
                    for (OfflineDeleltItem item : condition) {
                        sb.setLength(0);
                        sb.append("delete from ").append("offpost").append(" where ")
                                .append("_id")
                                .append("=?");
                        String[] delelt = new String[]{
                                item.getValue(),
                        };
                        db.execSQL(sb.toString(), delelt);
                        LogUtils.i(sb + "   " + item.getValue());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the upper-cased first character of pinyin when it is a letter A to Z in either case,
     * otherwise "ZZ". For example "li" gives "L", "Wang" gives "W", "7ab" gives "ZZ", and null or
     * "" gives "ZZ".
     */
    private String setPinyin(String pinyin) {
        String firstLetter = "ZZ";

        if (pinyin != null && !"".equals(pinyin)) {
            firstLetter = pinyin.substring(0, 1);
            String matchs = "[A-Z]";
            // The character is upper-cased before matching, so a lowercase initial still passes
            // the single-character [A-Z] test.
            if (firstLetter.toUpperCase().matches(matchs)) {
                firstLetter = firstLetter.toUpperCase();
                return firstLetter;
            } else {
                firstLetter = "ZZ";
            }
        } else {
            firstLetter = "ZZ";
        }
        return firstLetter;
    }
}
