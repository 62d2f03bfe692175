package com.talroto.example;

import com.talroto.stub.SimStubServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the stand-in server and runs the example game under Robolectric (the Android host here).
 * mvn -q test-compile exec:java -Dexec.mainClass=com.talroto.example.ExampleLauncher
 */
public class ExampleLauncher {

    public static void main(String[] args) throws Exception {
        SimStubServer server = SimStubServer.start(SimStubServer.DEFAULT_PORT);
        Result result = JUnitCore.runClasses(ExampleRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        // Robolectric leaves a non-daemon thread behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
