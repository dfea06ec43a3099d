/*
 * Checks that queryIndexMethod lists active embedding models, both through dispatch and through
 * the open API controller. The controller keeps only the models named in the gai.aicc.models
 * property. It also checks that pojoToObject turns a String array into a list of plain values.
 */
package kd.ai.gai.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.ai.gai.dto.GaiEmbeddingData;
import kd.ai.gai.openapi.RagRepoServiceController;
import kd.ai.gai.util.GaiMServiceUtils;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.servicehelper.DispatchServiceHelper;

class GaiRagServiceIndexMethodTest {

    @Test
    void queryIndexMethodThroughDispatchListsDeployedActiveEmbeddings() {
        @SuppressWarnings("unchecked")
        Map<String, Object> resp = (Map<String, Object>) DispatchServiceHelper.invokeBizService("ai", "gai",
                "GaiRagService", "queryIndexMethod");
        assertEquals(true, resp.get("status"));
        // Keeps only each entry's number field, in the order the service returns them.
        List<?> numbers = ((List<?>) resp.get("data")).stream().map(m -> ((Map<?, ?>) m).get("number"))
                .collect(Collectors.toList());
        assertEquals(Arrays.asList("text-embedding", "text-embedding-large"), numbers);
    }

    @Test
    void queryIndexMethodThroughControllerKeepsOnlyModelsTheModelServiceDeploys() {
        // Lists the models the model service deploys, and only text-embedding-large is both an
        // embedding model and in this list. The finally block clears the property so other tests
        // see the default set.
        System.setProperty("gai.aicc.models", "gpt-chat,text-embedding-large,text-embedding-legacy");
        try {
            CustomApiResult<List<GaiEmbeddingData>> result = new RagRepoServiceController().queryIndexMethod();
            assertTrue(result.isStatus());
            assertEquals(Arrays.asList("text-embedding-large"),
                    result.getData().stream().map(GaiEmbeddingData::getNumber).collect(Collectors.toList()));
        } finally {
            System.clearProperty("gai.aicc.models");
        }
    }

    @Test
    void stringsAreConvertedAsValuesNotAsBeans() throws Throwable {
        // Each string comes back as the same string value, not as a bean map.
        assertEquals(Arrays.asList("a", "b"), GaiMServiceUtils.pojoToObject(new String[]{"a", "b"}));
    }
}
