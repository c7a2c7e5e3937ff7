/*
 * Builds and reads the leavePermissionGroup GraphQL mutation through the Apollo Android runtime
 * API, taking a group name and a citizen app id. Construction goes through the null-checking
 * constructor or the Builder, and the two strings are stored once in an immutable Variables
 * object. That object's marshaller writes them for the request alongside queryDocument() and
 * operationId(). On the reply, responseFieldMapper() supplies Data.Mapper, which reads one
 * nullable result object and delegates its four fields to LeavePermissionGroup.Mapper. Each
 * response class can write its fields back through the same $fields descriptors, with equality and
 * cached hashing over its final fields.
 */
package com.bridania.citizen;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LeavePermissionGroupMutation
        implements Mutation<LeavePermissionGroupMutation.Data, LeavePermissionGroupMutation.Data, LeavePermissionGroupMutation.Variables> {
    /**
     * Request text: two required String variables are passed as one input object, listed here with
     * groupName first. The selection of __typename, success, code and message matches the four
     * names that LeavePermissionGroup.$fields reads.
     */
    public static final String OPERATION_DEFINITION =
            "mutation leavePermissionGroup($groupName: String!, $citizenAppId: String!) {\n"
                    + "  leavePermissionGroup(leavePermissionGroup: {groupName: $groupName, citizenAppId: $citizenAppId}) {\n"
                    + "    __typename\n"
                    + "    success\n"
                    + "    code\n"
                    + "    message\n"
                    + "  }\n"
                    + "}";

    /**
     * Alias of OPERATION_DEFINITION, returned by queryDocument().
     */
    public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

    /**
     * A constant returned by operationId(); nothing in this class derives it from the definition
     * text.
     */
    public static final String OPERATION_ID =
            "5db8c0799bf51a0e8340752515f5aa61887b13537b410994f93a2b69a60dd19c";

    /**
     * Shared anonymous OperationName returned by name(); its string equals the operation name in
     * OPERATION_DEFINITION.
     */
    public static final com.apollographql.apollo.api.OperationName OPERATION_NAME =
            new com.apollographql.apollo.api.OperationName() {
                @Override
                public String name() {
                    return "leavePermissionGroup";
                }
            };

    /**
     * Assigned only in the constructor, so every variables() call returns this one instance.
     */
    private final Variables variables;

    /**
     * Rejects null for either argument before any state is built, because Variables trusts these
     * values and does not check them again.
     */
    public LeavePermissionGroupMutation(@NotNull String groupName, @NotNull String citizenAppId) {
        com.apollographql.apollo.api.internal.Utils.checkNotNull(groupName, "groupName == null");
        com.apollographql.apollo.api.internal.Utils.checkNotNull(citizenAppId, "citizenAppId == null");
        variables = new Variables(groupName, citizenAppId);
    }

    @Override
    public String operationId() {
        return OPERATION_ID;
    }

    @Override
    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    /**
     * Returns its input unchanged: Data is both the parsed type and the wrapped type in the
     * Mutation signature.
     */
    @Override
    public Data wrapData(Data data) {
        return data;
    }

    @Override
    public Variables variables() {
        return variables;
    }

    /**
     * Returns a new Data.Mapper on each call, and each one creates its own nested
     * LeavePermissionGroup.Mapper.
     */
    @Override
    public com.apollographql.apollo.api.ResponseFieldMapper<Data> responseFieldMapper() {
        return new Data.Mapper();
    }

    @Override
    public OperationName name() {
        return OPERATION_NAME;
    }

    /**
     * Starts the fluent form with both Builder fields unset (null).
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Setters store whatever they are given, null included, and return this for chaining; nothing
     * is validated until build().
     */
    public static final class Builder {
        private @NotNull String groupName;

        private @NotNull String citizenAppId;

        Builder() {
        }

        public Builder groupName(@NotNull String groupName) {
            this.groupName = groupName;
            return this;
        }

        public Builder citizenAppId(@NotNull String citizenAppId) {
            this.citizenAppId = citizenAppId;
            return this;
        }

        /**
         * Validation happens here with groupName checked first, so a builder with neither field
         * set reports "groupName == null". The constructor then repeats the same checks.
         */
        public LeavePermissionGroupMutation build() {
            com.apollographql.apollo.api.internal.Utils.checkNotNull(groupName, "groupName == null");
            com.apollographql.apollo.api.internal.Utils.checkNotNull(citizenAppId,
                    "citizenAppId == null");
            return new LeavePermissionGroupMutation(groupName, citizenAppId);
        }
    }

    /**
     * Read-only carrier for the two inputs, exposed three ways: through the accessors, valueMap()
     * and marshaller().
     */
    public static final class Variables extends Operation.Variables {
        private final @NotNull String groupName;

        private final @NotNull String citizenAppId;

        /**
         * The map keeps insertion order, so it iterates groupName then citizenAppId. Being
         * transient, it is not part of the serialized form.
         */
        private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

        /**
         * No null checks here; the only call comes from the outer constructor after its own
         * checks.
         */
        Variables(@NotNull String groupName, @NotNull String citizenAppId) {
            this.groupName = groupName;
            this.citizenAppId = citizenAppId;
            this.valueMap.put("groupName", groupName);
            this.valueMap.put("citizenAppId", citizenAppId);
        }

        public @NotNull String groupName() {
            return groupName;
        }

        public @NotNull String citizenAppId() {
            return citizenAppId;
        }

        /**
         * Each call wraps the backing map in a new unmodifiable view, and any write through that
         * view throws UnsupportedOperationException.
         */
        @Override
        public Map<String, Object> valueMap() {
            return Collections.unmodifiableMap(valueMap);
        }

        /**
         * Writes both values as strings under the names declared as $groupName and $citizenAppId
         * in the definition. Renaming one side without the other leaves a variable unbound.
         */
        @Override
        public com.apollographql.apollo.api.InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                @Override
                public void marshal(InputFieldWriter writer) throws IOException {
                    writer.writeString("groupName", groupName);
                    writer.writeString("citizenAppId", citizenAppId);
                }
            };
        }
    }

    /**
     * Top of the response tree, holding the single leavePermissionGroup result, which may be null.
     */
    public static class Data implements Operation.Data {
        /**
         * Root field descriptor. It uses the same name for the response key and the schema field,
         * and records the arguments as a map from the input object name to two Variable
         * references, groupName then citizenAppId. Optional is true and there are no conditions.
         * Index 0 is the only entry and is used by both the mapper and the marshaller.
         */
        static final ResponseField[] $fields = {
                ResponseField.forObject("leavePermissionGroup", "leavePermissionGroup",
                        new UnmodifiableMapBuilder<String, Object>(1)
                                .put("leavePermissionGroup", new UnmodifiableMapBuilder<String, Object>(2)
                                        .put("groupName", new UnmodifiableMapBuilder<String, Object>(2)
                                                .put("kind", "Variable")
                                                .put("variableName", "groupName")
                                                .build())
                                        .put("citizenAppId", new UnmodifiableMapBuilder<String, Object>(2)
                                                .put("kind", "Variable")
                                                .put("variableName", "citizenAppId")
                                                .build())
                                        .build())
                                .build(),
                        true, Collections.<ResponseField.Condition>emptyList())
        };

        /**
         * The argument is not checked, because the descriptor marks this field optional and a null
         * result is a valid state.
         */
        public Data(@Nullable LeavePermissionGroup leavePermissionGroup) {
            this.leavePermissionGroup = leavePermissionGroup;
        }

        final @Nullable LeavePermissionGroup leavePermissionGroup;

        public @Nullable LeavePermissionGroup leavePermissionGroup() {
            return this.leavePermissionGroup;
        }

        @Override
        public com.apollographql.apollo.api.ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    // Writes null for an absent result instead of dereferencing it.
                    writer.writeObject($fields[0], leavePermissionGroup != null ? leavePermissionGroup.marshaller() : null);
                }
            };
        }

        @Override
        public String toString() {
            // The string is computed once and cached, so later calls return the same instance.
            if ($toString == null) {
                $toString = "Data{"
                        + "leavePermissionGroup=" + leavePermissionGroup
                        + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof Data) {
                Data that = (Data) o;
                // Equal when both results are null, or when both are non-null and equal by
                // LeavePermissionGroup.equals.
                return ((this.leavePermissionGroup == null) ? (that.leavePermissionGroup == null) : this.leavePermissionGroup.equals(that.leavePermissionGroup));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // The hash is cached on the first call behind a separate flag, so a computed 0 still
            // counts as cached. For a null result the value is 1 * 1000003 ^ 0 = 1000003.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= (leavePermissionGroup == null) ? 0 : leavePermissionGroup.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        /**
         * Lazily filled caches: volatile for visibility across threads, and transient so
         * serialization skips them.
         */
        private transient volatile String $toString;

        private transient volatile int $hashCode;

        private transient volatile boolean $hashCodeMemoized;

        public static final class Mapper implements ResponseFieldMapper<Data> {
            /**
             * Created with the Data.Mapper and reused for every response that mapper reads.
             */
            final LeavePermissionGroup.Mapper leavePermissionGroupFieldMapper = new LeavePermissionGroup.Mapper();

            @Override
            public Data map(ResponseReader reader) {
                // The callback turns the nested object's reader into a LeavePermissionGroup
                // through the field mapper. Whatever readObject returns, null included, becomes
                // the Data field.
                final LeavePermissionGroup leavePermissionGroup = reader.readObject($fields[0], new ResponseReader.ObjectReader<LeavePermissionGroup>() {
                    @Override
                    public LeavePermissionGroup read(ResponseReader reader) {
                        return leavePermissionGroupFieldMapper.map(reader);
                    }
                });
                return new Data(leavePermissionGroup);
            }
        }
    }

    /**
     * Payload returned by the mutation: a type name, a success flag, and code and message strings,
     * none of them nullable.
     */
    public static class LeavePermissionGroup {
        /**
         * Descriptors for the four required scalar fields. The mapper and the marshaller use
         * positions 0 to 3 of this array, so reordering entries here means reordering both.
         */
        static final ResponseField[] $fields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forBoolean("success", "success", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("code", "code", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("message", "message", null, false, Collections.<ResponseField.Condition>emptyList())
        };

        /**
         * Only the three strings are null-checked, since success is a primitive. A null string
         * stops construction with the named message.
         */
        public LeavePermissionGroup(@NotNull String __typename, boolean success,
                                    @NotNull String code, @NotNull String message) {
            this.__typename = com.apollographql.apollo.api.internal.Utils.checkNotNull(__typename, "__typename == null");
            this.success = success;
            this.code = com.apollographql.apollo.api.internal.Utils.checkNotNull(code, "code == null");
            this.message = com.apollographql.apollo.api.internal.Utils.checkNotNull(message, "message == null");
        }

        @NotNull
        final String __typename;

        final boolean success;

        @NotNull
        final String code;

        @NotNull
        final String message;

        public @NotNull String __typename() {
            return this.__typename;
        }

        public boolean success() {
            return this.success;
        }

        public @NotNull String code() {
            return this.code;
        }

        public @NotNull String message() {
            return this.message;
        }

        /**
         * Each call builds a marshaller that writes the four final fields in descriptor order.
         */
        public com.apollographql.apollo.api.ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString($fields[0], __typename);
                    writer.writeBoolean($fields[1], success);
                    writer.writeString($fields[2], code);
                    writer.writeString($fields[3], message);
                }
            };
        }

        @Override
        public String toString() {
            // The first call builds and stores the text; the fields are final, so the cached
            // string never goes stale.
            if ($toString == null) {
                $toString = "LeavePermissionGroup{"
                        + "__typename=" + __typename + ", "
                        + "success=" + success + ", "
                        + "code=" + code + ", "
                        + "message=" + message
                        + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof LeavePermissionGroup) {
                LeavePermissionGroup that = (LeavePermissionGroup) o;
                // Compares every field. The strings are known to be non-null from the constructor,
                // so equals is called on them directly.
                return this.__typename.equals(that.__typename)
                        && this.success == that.success
                        && this.code.equals(that.code)
                        && this.message.equals(that.message);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Folds the four fields in order by multiplying by 1000003 and then xoring, and caches
            // the result. success contributes Boolean.hashCode, which is 1231 for true or 1237 for
            // false, after the second multiply.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= Boolean.valueOf(success).hashCode();
                h *= 1000003;
                h ^= code.hashCode();
                h *= 1000003;
                h ^= message.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        private transient volatile String $toString;

        private transient volatile int $hashCode;

        private transient volatile boolean $hashCodeMemoized;

        /**
         * Reads the fields in $fields order and builds the object through the checking
         * constructor, so a null string from the reader surfaces as a construction failure.
         */
        public static final class Mapper implements ResponseFieldMapper<LeavePermissionGroup> {
            @Override
            public LeavePermissionGroup map(ResponseReader reader) {
                final String __typename = reader.readString($fields[0]);
                final boolean success = reader.readBoolean($fields[1]);
                final String code = reader.readString($fields[2]);
                final String message = reader.readString($fields[3]);
                return new LeavePermissionGroup(__typename, success, code, message);
            }
        }
    }
}
