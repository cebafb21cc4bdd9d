// Stand-in for Realm Java's RealmConfiguration, for the in-memory Realm of stubs/io/realm.
package io.realm;

import java.util.Arrays;
import java.util.List;

public class RealmConfiguration {
    private final String name;
    private final long schemaVersion;
    private final List<Object> modules;

    private RealmConfiguration(Builder builder) {
        name = builder.name;
        schemaVersion = builder.schemaVersion;
        modules = builder.modules;
    }

    public String getRealmFileName() {
        return name;
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public List<Object> getModules() {
        return modules;
    }

    public static class Builder {
        private String name = Realm.DEFAULT_REALM_NAME;
        private long schemaVersion;
        private List<Object> modules = Arrays.asList();

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long version) {
            this.schemaVersion = version;
            return this;
        }

        public Builder modules(Object module, Object... more) {
            Object[] all = new Object[more.length + 1];
            all[0] = module;
            System.arraycopy(more, 0, all, 1, more.length);
            this.modules = Arrays.asList(all);
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            // This has no effect here, since nothing is ever migrated; Realm Java deletes the file
            // when the schema changes and no migration is given.
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
