/*
 * Loads a small organisation into the offline contact store through OffContactDaoImp.updata, then
 * checks member and department queries, deletes, flag updates and the two contact list adapters.
 * Each change record carries a type code, a handle of insert or delete, and its entity as a JSON
 * string. loadOrganisation empties the store first, so each DAO test starts from the same twelve
 * records. The adapter test builds its own rows in the app's default Realm instead.
 */
package com.rentedex.cmp.lib_offlinecontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.lib_offlinecontact.db.OffContactDaoImp;
import com.rentedex.cmp.lib_offlinecontact.entity.CMPOfflineContactMember;
import com.rentedex.cmp.lib_offlinecontact.entity.ServerSearchMemberEntity;
import com.rentedex.cmp.m3_base.db.module.CMPDefaultRealmModule;
import com.rentedex.cmp.m3_base.db.object.OffUserRealmObj;
import com.rentedex.cmp.m3_base.utils.DBUtils;
import com.rentedex.cmp.ui.offlinecontacts.activity.OffUserListAdapter;
import com.rentedex.cmp.ui.offlinecontacts.activity.OnlineSearchAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmResults;

@RunWith(RobolectricTestRunner.class)
public class OfflineContactsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private OffContactDaoImp dao;

    /**
     * Builds one change record. The entity is put in as a JSON string, not as a nested object.
     */
    static JSONObject record(String type, String handle, JSONObject entity) throws Exception {
        return new JSONObject().put("type", type).put("handle", handle).put("entity", entity.toString());
    }

    /**
     * Phone values are built from the ID, so member m1 gets 010-m1 and 1380000m1. A test can then
     * tell which member a number belongs to, and from which field it came.
     */
    static JSONObject member(String id, String name, String py, long sort) throws Exception {
        return new JSONObject().put("oId", id).put("n", name).put("py", py).put("s", sort)
                .put("te", "010-" + id).put("off", "1380000" + id).put("ePost", "").put("eLevel", "");
    }

    /**
     * Every relation uses post p1 and level l1 with all flags at 1. Only the department and the
     * type value differ, and r4's "2" is what places d2 among m1's deputy posts.
     */
    static JSONObject relation(String id, String member, String dept, String type) throws Exception {
        return new JSONObject().put("oId", id).put("mId", member).put("aId", "acc").put("dId", dept)
                .put("pId", "p1").put("lId", "l1").put("available_contacts", 1).put("available_flow", 1)
                .put("show_tel", 1).put("show_level", 1).put("t", type);
    }

    /** An account with two departments (one inside the other), a post, a level and three members. */
    @Before
    public void loadOrganisation() throws Exception {
        // cleanAllData must succeed first, so that records left by another test cannot change the
        // counts asserted later.
        dao = new OffContactDaoImp(app);
        assertTrue(dao.cleanAllData());
        // acc is the root, d1 sits under acc and d2 under d1. Each path value extends its parent's
        // by four digits, and m1 belongs to both d1 and d2.
        List<JSONObject> records = new ArrayList<>(Arrays.asList(
                record("A", "insert", new JSONObject().put("aId", "acc").put("n", "总公司").put("fa", "-1").put("pa", "0001").put("t", "Account")),
                record("D", "insert", new JSONObject().put("aId", "d1").put("n", "研发部").put("fa", "acc").put("pa", "00010001").put("s", 1)),
                record("D", "insert", new JSONObject().put("aId", "d2").put("n", "测试组").put("fa", "d1").put("pa", "000100010001").put("s", 2)),
                record("P", "insert", new JSONObject().put("oId", "p1").put("n", "工程师").put("aId", "acc")),
                record("L", "insert", new JSONObject().put("oId", "l1").put("n", "三级").put("aId", "acc").put("l", 3).put("s", 1)),
                record("M", "insert", member("m1", "张三", "zhangsan", 2)),
                record("M", "insert", member("m2", "李四", "lisi", 1)),
                record("M", "insert", member("m3", "王五", "wangwu", 3)),
                record("MR", "insert", relation("r1", "m1", "d1", "1")),
                record("MR", "insert", relation("r2", "m2", "d1", "1")),
                record("MR", "insert", relation("r3", "m3", "d2", "1")),
                record("MR", "insert", relation("r4", "m1", "d2", "2"))));
        // As asserted here, updata returns false after applying this batch and true for an empty
        // list.
        assertFalse(dao.updata(records));
        assertTrue(dao.updata(new ArrayList<>()));
    }

    @Test
    public void membersAndDepartmentsAreQueried() throws Exception {
        assertEquals("张三", dao.queryAllMemberID("m1").getN());
        // The first letter comes from the pinyin field, so zhangsan gives Z.
        assertEquals("Z", dao.queryAllMemberID("m1").getFirstLetter());
        // A one-character part of a name is enough to find exactly one member.
        assertEquals(1, dao.queryMemberByName("acc", "四").size());

        List<CMPOfflineContactMember> all = dao.getMemberByAccountIdID("acc");
        assertEquals(3, all.size());
        // Members are ordered by their sort value, so m2, with a value of 1, comes first.
        assertEquals("李四", all.get(0).getName());
        // Only the first place is pinned down, so m1 is picked out of whichever of the last two
        // places holds it.
        CMPOfflineContactMember zhang = all.get(2).getName().equals("张三") ? all.get(2) : all.get(1);
        assertEquals("研发部", zhang.getDeptName());
        assertEquals(1, zhang.getDeputyPostName().size());
        assertEquals("测试组", zhang.getDeputyPostName().get(0).getUnitName());
        // Parent departments run from the account down to the member's own department: acc first
        // and d1 last.
        assertEquals("acc", zhang.getParentDepts().get(0).getId());
        assertEquals("d1", zhang.getParentDepts().get(zhang.getParentDepts().size() - 1).getId());
        assertEquals(3, dao.getFlowMemberByAccountIdID("acc").size());

        // Only m1 and m2 are linked to d1 directly. m3 sits in d2, and that member is not counted.
        assertEquals(2, dao.getMemberCountByDepID("d1"));
        // These arguments return a single row, and it is m1, the second of d1's members by sort
        // value (m2 has 1, m1 has 2).
        List<CMPOfflineContactMember> page = dao.getMemberByDepID("d1", 1, 1);
        assertEquals(1, page.size());
        assertEquals("张三", page.get(0).getName());
        assertEquals("the department listed", "d1", page.get(0).getDepID());

        // The result holds the department itself and its nested d2. Their order is not fixed, so
        // both lists are compared sorted.
        assertEquals(Arrays.asList("d1", "d2"), sorted(dao.getAllDepartChildren("d1", null)));
        assertEquals("研发部", dao.getAllDepartByID("acc").get(0).getN());
        assertEquals("总公司", dao.getAccountByAccountId("acc").getN());
        assertEquals("三级", dao.getLevelById("l1").getN());
        assertEquals(1, dao.getLevelByAccountId("acc").size());
        java.util.Set<String> small = new java.util.HashSet<>();
        // The IDs are collected into a set, so a count of three means three distinct members.
        for (com.rentedex.cmp.lib_offlinecontact.entity.SmallMember m : dao.getSmallMember("acc")) small.add(m.getId());
        assertEquals(3, small.size());
    }

    @Test
    public void recordsAreDeletedAndFlagsUpdated() throws Exception {
        // The same condition, value m3, serves as the delete condition for both the member and the
        // relation records.
        JSONObject condition = new JSONObject().put("condition", new org.json.JSONArray().put(new JSONObject().put("value", "m3")));
        assertFalse(dao.updata(Arrays.asList(record("M", "delete", condition), record("MR", "delete", condition))));
        assertEquals(2, dao.getMemberByAccountIdID("acc").size());

        // Returns the number of rows it changed, three here. With the scope at 0,
        // getMemberByAccountIdID finds no one.
        assertEquals(3, dao.updateLevelScope("acc", 0));
        assertEquals(0, dao.getMemberByAccountIdID("acc").size());
        // Setting the flow scope back to 1 changes three rows again, and two members remain in the
        // flow list after the deletion of m3.
        assertEquals(3, dao.updateLevelScopeFlow("acc", 1));
        assertEquals(2, dao.getFlowMemberByAccountIdID("acc").size());
        // Only m2 is named, so exactly one row changes.
        assertEquals(1, dao.updateMemberInfoShowByMembers("acc", Arrays.asList("m2"), 0, 0));
        assertTrue(dao.cleanAllData());
        // After cleanAllData, a lookup by ID returns null rather than an empty member.
        assertNull(dao.queryAllMemberID("m1"));
    }

    @Test
    public void aMemberWithoutPinyinIsStoredSortedLast() throws Exception {
        // The member is inserted with no pinyin value.
        assertFalse(dao.updata(Arrays.asList(record("M", "insert", member("m4", "赵六", null, 4)))));
        // Without pinyin the first letter is set to ZZ, which sorts after every single letter.
        assertEquals("ZZ", dao.queryAllMemberID("m4").getFirstLetter());
    }

    @Test
    public void phoneNumbersKeepTheirMeaningThroughTheDatabase() {
        assertEquals("010-m1", dao.queryAllMemberID("m1").getTe());
        assertEquals("1380000m1", dao.queryAllMemberID("m1").getOff());
        // The first member by sort value is m2. Its mobile phone must come from the off value and
        // its telephone from the te value, so the two numbers cannot trade places.
        CMPOfflineContactMember m = dao.getMemberByAccountIdID("acc").get(0);
        assertEquals("1380000m2", m.getMobilePhone());
        assertEquals("010-m2", m.getTel());
    }

    @Test
    public void listAdaptersShowTheRows() {
        Realm.init(app);
        // The same Realm file and module that StorageTest uses when it opens the default Realm.
        Realm.setDefaultConfiguration(DBUtils.getRealmConfiguration("myrealm.realm", new CMPDefaultRealmModule()));
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Two rows share the group letter L, so the first row of that group shows the group title
        // and the second hides it.
        for (String[] row : new String[][]{{"m2", "李四", "L"}, {"m4", "刘六", "L"}, {"m1", "张三", "Z"}}) {
            OffUserRealmObj user = new OffUserRealmObj();
            user.setId(row[0]);
            user.setName(row[1]);
            user.setPostName("工程师");
            user.setNameFpell(row[2]);
            realm.copyToRealm(user);
        }
        realm.commitTransaction();
        RealmResults<OffUserRealmObj> users = realm.where(OffUserRealmObj.class).findAll();
        FrameLayout parent = new FrameLayout(app);

        OffUserListAdapter adapter = new OffUserListAdapter(app, users, true);
        assertEquals(3, adapter.getCount());
        View first = adapter.getView(0, null, parent);
        assertEquals("李四", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("L", ((TextView) first.findViewById(R.id.group_title)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_contact_item_title).getVisibility());
        // The row's tag holds the Realm object for that position.
        assertEquals(users.get(0), first.getTag(R.id.contacts_item_tag));
        // Passing the first row as the view to reuse exercises the recycled-view path of getView.
        View second = adapter.getView(1, first, parent);
        assertEquals(View.GONE, second.findViewById(R.id.ll_contact_item_title).getVisibility());
        assertEquals("a group's last row shows the long divider, also on a recycled row",
                View.VISIBLE, second.findViewById(R.id.tv_contact_item_line_2).getVisibility());
        // The Realm is closed before the online search part, which works without it.
        realm.close();

        ServerSearchMemberEntity found = new ServerSearchMemberEntity();
        found.setI("42");
        found.setN("赵七");
        found.setPN("经理");
        OnlineSearchAdapter search = new OnlineSearchAdapter(app, new ArrayList<>());
        search.add(Arrays.asList(found));
        // getItemId parses the member's string ID, so "42" becomes the number 42.
        assertEquals(42, search.getItemId(0));
        View row = search.getView(0, null, parent);
        assertEquals("赵七", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("经理", ((TextView) row.findViewById(R.id.position)).getText().toString());
    }

    /**
     * Sorts a copy and leaves the caller's list untouched.
     */
    static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        java.util.Collections.sort(copy);
        return copy;
    }
}
