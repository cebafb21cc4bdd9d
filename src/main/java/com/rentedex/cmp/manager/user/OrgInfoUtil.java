package com.rentedex.cmp.manager.user;

import java.util.Arrays;
import java.util.List;

/** The organisation directories the org-code login asks for a server, and the one in use. */
public class OrgInfoUtil {
    public static class OrgInfo {
        public final String name;
        public final String url;

        OrgInfo(String name, String url) {
            this.name = name;
            this.url = url;
        }
    }

    private static final List<OrgInfo> list = Arrays.asList(
            new OrgInfo("正式环境", "https://org-directory.example/open/org/domain"),
            new OrgInfo("测试环境", ""));

    public static OrgInfo cur = list.get(0);

    public static List<OrgInfo> getList() {
        return list;
    }

    public static void setCur(OrgInfo info) {
        cur = info;
    }
}
