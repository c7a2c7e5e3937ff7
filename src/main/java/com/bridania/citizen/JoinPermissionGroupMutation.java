/*
 * Builds and reads the joinPermissionGroup GraphQL mutation through the Apollo Android runtime
 * API, taking a group name and a citizen app id. A caller creates the operation through the
 * constructor or the Builder. Both reject null arguments and store the values in an immutable
 * Variables object, and Apollo sends that object's marshaller output together with queryDocument()
 * and operationId(). On the reply, responseFieldMapper() supplies Data.Mapper, which reads one
 * nullable result object and hands its four fields to JoinPermissionGroup.Mapper. Data and
 * JoinPermissionGroup can also be written back out by their marshallers, which use the same
 * $fields descriptors as the mappers.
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

public final class JoinPermissionGroupMutation
        implements Mutation<JoinPermissionGroupMutation.Data, JoinPermissionGroupMutation.Data, JoinPermissionGroupMutation.Variables> {
    /**
     * Request text: both variables are declared as required String! and are passed together as one
     * input object argument. The selection asks for __typename, success, code and message, which
     * are exactly the four fields that JoinPermissionGroup.$fields describes and its mapper reads.
     */
    public static final String OPERATION_DEFINITION =
            "mutation joinPermissionGroup($groupName: String!, $citizenAppId: String!) {\n"
                    + "  joinPermissionGroup(joinPermissionGroup: {citizenAppId: $citizenAppId, groupName: $groupName}) {\n"
                    + "    __typename\n"
                    + "    success\n"
                    + "    code\n"
                    + "    message\n"
                    + "  }\n"
                    + "}";

    /**
     * This is the same string as OPERATION_DEFINITION, and queryDocument() returns it, so editing
     * the definition changes what is sent.
     */
    public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

    /**
     * operationId() returns this value as it stands; nothing in this class computes it from
     * OPERATION_DEFINITION.
     */
    public static final String OPERATION_ID =
            "1dc0b91cefd5640918c8d2549137c986968e118065f8a8faa88033be24cfda21";

    /**
     * One shared anonymous OperationName is returned by name() for every instance, and its string
     * matches the operation name written in OPERATION_DEFINITION.
     */
    public static final com.apollographql.apollo.api.OperationName OPERATION_NAME =
            new com.apollographql.apollo.api.OperationName() {
                @Override
                public String name() {
                    return "joinPermissionGroup";
                }
            };

    /**
     * The field is set once in the constructor and never replaced, so variables() always returns
     * the same object for this operation.
     */
    private final Variables variables;

    /**
     * Both arguments are null-checked before Variables is built, because the Variables constructor
     * does no checks of its own. A null stops construction with the given message, and no
     * operation is created.
     */
    public JoinPermissionGroupMutation(@NotNull String groupName, @NotNull String citizenAppId) {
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
     * Identity mapping: the Mutation type parameters make the wrapped type the same Data class, so
     * there is nothing to convert.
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
     * Returns a fresh Data.Mapper on each call; the only state that mapper holds is its nested
     * field mapper.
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
     * Entry point for the fluent form; the returned Builder starts with both fields null.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Mutable helper that collects the two arguments in any order. Its setters store null without
     * complaint, so checking happens only in build().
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
         * Both fields are checked before the constructor is called. For example,
         * builder().groupName("g").build() fails with "citizenAppId == null", and a builder with
         * neither field set reports groupName first.
         */
        public JoinPermissionGroupMutation build() {
            com.apollographql.apollo.api.internal.Utils.checkNotNull(groupName, "groupName == null");
            com.apollographql.apollo.api.internal.Utils.checkNotNull(citizenAppId,
                    "citizenAppId == null");
            return new JoinPermissionGroupMutation(groupName, citizenAppId);
        }
    }

    /**
     * Immutable holder for the two inputs, kept twice: as typed fields for the accessors and the
     * marshaller, and as a map for valueMap().
     */
    public static final class Variables extends Operation.Variables {
        private final @NotNull String groupName;

        private final @NotNull String citizenAppId;

        /**
         * LinkedHashMap keeps insertion order, so valueMap() lists groupName before citizenAppId.
         * Marking the map transient keeps it out of Java serialization.
         */
        private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

        /**
         * Package-private and unchecked; the outer constructor has already rejected null values
         * before calling it.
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
         * Each call wraps the backing map in a new read-only view, so callers cannot change the
         * stored variables through the returned map.
         */
        @Override
        public Map<String, Object> valueMap() {
            return Collections.unmodifiableMap(valueMap);
        }

        /**
         * Writes both values as named strings. The names must equal the $groupName and
         * $citizenAppId declarations in OPERATION_DEFINITION for the variables to bind.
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
     * Root of the parsed response: one nullable field holding the mutation result, with lazily
     * cached toString and hashCode.
     */
    public static class Data implements Operation.Data {
        /**
         * Single descriptor for the root field. Its response name and field name are both
         * joinPermissionGroup, and its argument map records the input object with each value as a
         * Variable reference by name. Optional is true, so the field may be null, and there are no
         * conditions. Index 0 is used by both Data.Mapper and the marshaller.
         */
        static final ResponseField[] $fields = {
                ResponseField.forObject("joinPermissionGroup", "joinPermissionGroup",
                        new UnmodifiableMapBuilder<String, Object>(1)
                                .put("joinPermissionGroup", new UnmodifiableMapBuilder<String, Object>(2)
                                        .put("citizenAppId", new UnmodifiableMapBuilder<String, Object>(2)
                                                .put("kind", "Variable")
                                                .put("variableName", "citizenAppId")
                                                .build())
                                        .put("groupName", new UnmodifiableMapBuilder<String, Object>(2)
                                                .put("kind", "Variable")
                                                .put("variableName", "groupName")
                                                .build())
                                        .build())
                                .build(),
                        true, Collections.<ResponseField.Condition>emptyList())
        };

        /**
         * Null is accepted here, which matches the optional descriptor for a response whose result
         * object is null.
         */
        public Data(@Nullable JoinPermissionGroup joinPermissionGroup) {
            this.joinPermissionGroup = joinPermissionGroup;
        }

        final @Nullable JoinPermissionGroup joinPermissionGroup;

        public @Nullable JoinPermissionGroup joinPermissionGroup() {
            return this.joinPermissionGroup;
        }

        @Override
        public com.apollographql.apollo.api.ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    // A null result is written as a null object, without calling a marshaller on
                    // it.
                    writer.writeObject($fields[0], joinPermissionGroup != null ? joinPermissionGroup.marshaller() : null);
                }
            };
        }

        @Override
        public String toString() {
            // The string is built on the first call and reused afterwards; the field it reads is
            // final.
            if ($toString == null) {
                $toString = "Data{"
                        + "joinPermissionGroup=" + joinPermissionGroup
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
                // Null-aware comparison: two Data objects with null results are equal, and a null
                // result never equals a non-null one.
                return ((this.joinPermissionGroup == null) ? (that.joinPermissionGroup == null) : this.joinPermissionGroup.equals(that.joinPermissionGroup));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // A separate flag marks the cache, so a computed hash of 0 still counts as stored.
            // With a null result the value is h = 1 * 1000003 ^ 0 = 1000003.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= (joinPermissionGroup == null) ? 0 : joinPermissionGroup.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        /**
         * Caches for toString and hashCode: volatile so a value written by one thread is seen by
         * others, and transient so Java serialization skips them.
         */
        private transient volatile String $toString;

        private transient volatile int $hashCode;

        private transient volatile boolean $hashCodeMemoized;

        public static final class Mapper implements ResponseFieldMapper<Data> {
            /**
             * The nested mapper is created once per Data.Mapper and reused on every map call.
             */
            final JoinPermissionGroup.Mapper joinPermissionGroupFieldMapper = new JoinPermissionGroup.Mapper();

            @Override
            public Data map(ResponseReader reader) {
                // readObject hands this callback a reader for the nested object, and the callback
                // delegates to the field mapper. Whatever readObject returns, null included, goes
                // straight into Data.
                final JoinPermissionGroup joinPermissionGroup = reader.readObject($fields[0], new ResponseReader.ObjectReader<JoinPermissionGroup>() {
                    @Override
                    public JoinPermissionGroup read(ResponseReader reader) {
                        return joinPermissionGroupFieldMapper.map(reader);
                    }
                });
                return new Data(joinPermissionGroup);
            }
        }
    }

    /**
     * Result payload of the mutation: a type name, a success flag, and code and message strings,
     * all of them required.
     */
    public static class JoinPermissionGroup {
        /**
         * Four descriptors, each with optional set to false. The mapper reads them and the
         * marshaller writes them in this order, and both use the indices 0 to 3 by position.
         */
        static final ResponseField[] $fields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forBoolean("success", "success", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("code", "code", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("message", "message", null, false, Collections.<ResponseField.Condition>emptyList())
        };

        /**
         * The three strings are checked for null here, so a null from the reader stops
         * construction instead of producing a partial object. success is a primitive and needs no
         * check.
         */
        public JoinPermissionGroup(@NotNull String __typename, boolean success,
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
         * Each call returns a new marshaller that writes the final fields directly, each with the
         * descriptor at the matching index.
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
            // The text is cached on the first call; all four fields are final, so the cached
            // string stays accurate.
            if ($toString == null) {
                $toString = "JoinPermissionGroup{"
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
            if (o instanceof JoinPermissionGroup) {
                JoinPermissionGroup that = (JoinPermissionGroup) o;
                // Every field is compared. The constructor has rejected null strings, so equals is
                // called on them directly.
                return this.__typename.equals(that.__typename)
                        && this.success == that.success
                        && this.code.equals(that.code)
                        && this.message.equals(that.message);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Multiply-then-xor over the four fields in declaration order, with the result cached
            // behind the flag. success contributes Boolean.hashCode, which is 1231 for true and
            // 1237 for false, after the second multiply.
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
         * Reads the four fields in $fields order and passes them to the checking constructor, so a
         * null string from the reader shows up as a failed construction.
         */
        public static final class Mapper implements ResponseFieldMapper<JoinPermissionGroup> {
            @Override
            public JoinPermissionGroup map(ResponseReader reader) {
                final String __typename = reader.readString($fields[0]);
                final boolean success = reader.readBoolean($fields[1]);
                final String code = reader.readString($fields[2]);
                final String message = reader.readString($fields[3]);
                return new JoinPermissionGroup(__typename, success, code, message);
            }
        }
    }
}
