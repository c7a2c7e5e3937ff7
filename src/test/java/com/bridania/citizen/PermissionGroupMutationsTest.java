package com.bridania.citizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.internal.json.InputFieldJsonWriter;
import com.apollographql.apollo.internal.json.JsonWriter;
import com.apollographql.apollo.response.OperationResponseParser;
import com.apollographql.apollo.response.ScalarTypeAdapters;

import java.util.Collections;

import okio.Buffer;
import org.junit.Test;

public class PermissionGroupMutationsTest {
    private static final ScalarTypeAdapters ADAPTERS = new ScalarTypeAdapters(Collections.emptyMap());

    private static String marshal(Operation.Variables variables) throws Exception {
        Buffer buffer = new Buffer();
        JsonWriter writer = JsonWriter.of(buffer);
        writer.beginObject();
        variables.marshaller().marshal(new InputFieldJsonWriter(writer, ADAPTERS));
        writer.endObject();
        writer.close();
        return buffer.readUtf8();
    }

    private static <D extends Operation.Data> Response<D> parse(Operation<D, D, ?> operation, String json) throws Exception {
        return new OperationResponseParser<D, D>(operation, operation.responseFieldMapper(), ADAPTERS)
                .parse(new Buffer().writeUtf8(json));
    }

    @Test
    public void joinMarshalsItsVariablesAndReadsTheResult() throws Exception {
        JoinPermissionGroupMutation join = JoinPermissionGroupMutation.builder()
                .groupName("OVER_13").citizenAppId("app-1").build();
        assertEquals("{\"groupName\":\"OVER_13\",\"citizenAppId\":\"app-1\"}", marshal(join.variables()));
        assertTrue(join.queryDocument().contains("joinPermissionGroup($groupName: String!, $citizenAppId: String!)"));

        Response<JoinPermissionGroupMutation.Data> response = parse(join, "{\"data\":{\"joinPermissionGroup\":"
                + "{\"__typename\":\"Result\",\"success\":true,\"code\":\"200\",\"message\":\"joined\"}}}");
        JoinPermissionGroupMutation.JoinPermissionGroup result = response.data().joinPermissionGroup();
        assertTrue(result.success());
        assertEquals("200", result.code());
        assertEquals("joined", result.message());
    }

    @Test
    public void leaveMarshalsItsVariablesAndReadsTheResult() throws Exception {
        LeavePermissionGroupMutation leave = LeavePermissionGroupMutation.builder()
                .groupName("UNDER_13").citizenAppId("app-2").build();
        assertEquals("{\"groupName\":\"UNDER_13\",\"citizenAppId\":\"app-2\"}", marshal(leave.variables()));

        Response<LeavePermissionGroupMutation.Data> response = parse(leave, "{\"data\":{\"leavePermissionGroup\":"
                + "{\"__typename\":\"Result\",\"success\":false,\"code\":\"404\",\"message\":\"no group\"}}}");
        LeavePermissionGroupMutation.LeavePermissionGroup result = response.data().leavePermissionGroup();
        assertFalse(result.success());
        assertEquals("404", result.code());
        assertEquals("no group", result.message());
    }
}
