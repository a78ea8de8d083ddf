package ru.evsaria.printservice;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.bean.override.mockito.MockitoBean;

/**
 * The application context against the real CUPS server and the stand-in of stubs/, with an empty
 * in-memory jobs table; the scheduled tasks are not started, the tests call them.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:jobs")
public abstract class ContextTest {

    @MockitoBean
    TaskScheduler taskScheduler;

    @DynamicPropertySource
    static void remote(DynamicPropertyRegistry registry) throws Exception {
        StandIn.get().register(registry);
    }
}
