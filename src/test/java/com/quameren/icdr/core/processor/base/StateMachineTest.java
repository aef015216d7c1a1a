/*
 * Builds a three-state machine, sends three messages in a row and logs every enter, exit and
 * handling step. The query arrives while the machine is in binding, which defers it. The bound
 * message then moves the machine to bound, which handles the deferred query before the status
 * message. Neither child handles status, so it reaches the parent, connected. The latch lets the
 * test wait for that last step, and the whole log is then compared in order.
 */
package com.quameren.icdr.core.processor.base;

import android.os.Message;

import com.quameren.icdr.start.PhoneRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A connected parent with two children, in the shape AJControlMachine builds: a message that the
 * first child can't take yet is deferred across a transition to the second, and what a child
 * leaves unhandled goes to the parent.
 */
@RunWith(PhoneRunner.class)
public class StateMachineTest {

    private static final int CMD_QUERY = 1;
    private static final int CMD_BOUND = 2;
    private static final int CMD_STATUS = 3;

    /**
     * Copy-on-write, since the states may append from the machine's thread while the test reads
     * the log after the latch.
     */
    private final List<String> log = new CopyOnWriteArrayList<String>();
    /**
     * Counted down when connected handles status, the last message sent, so a successful await
     * means all three messages were processed.
     */
    private final CountDownLatch done = new CountDownLatch(1);

    private class Machine extends StateMachine {
        final State connected = new State() {
            @Override
            public void enter() {
                log.add("enter connected");
            }

            @Override
            public boolean processMessage(Message msg) {
                if (msg.what == CMD_STATUS) {
                    log.add("connected: status");
                    done.countDown();
                    return HANDLED;
                }
                return NOT_HANDLED;
            }
        };
        final State binding = new State() {
            @Override
            public void enter() {
                log.add("enter binding");
            }

            @Override
            public void exit() {
                log.add("exit binding");
            }

            @Override
            public boolean processMessage(Message msg) {
                if (msg.what == CMD_QUERY) {
                    log.add("binding: defer query");
                    // Returning HANDLED after deferring keeps the query from going up to
                    // connected. The expected log shows the query coming back only after the
                    // switch to bound.
                    deferMessage(msg);
                    return HANDLED;
                }
                if (msg.what == CMD_BOUND) {
                    log.add("binding: bound");
                    // The log shows exit binding and enter bound after "binding: bound", so the
                    // transition takes effect once this handler returns. Connected is neither
                    // exited nor entered again, because it is the parent of both states.
                    transitionTo(bound);
                    return HANDLED;
                }
                return NOT_HANDLED;
            }
        };
        final State bound = new State() {
            @Override
            public void enter() {
                log.add("enter bound");
            }

            @Override
            public boolean processMessage(Message msg) {
                if (msg.what == CMD_QUERY) {
                    log.add("bound: query");
                    return HANDLED;
                }
                return NOT_HANDLED;
            }
        };

        /**
         * Connected is added first as the root, and binding and bound name it as parent, so
         * whatever they return NOT_HANDLED for goes up to it. Starting in binding enters connected
         * before binding, which gives the log its first two lines.
         */
        Machine() {
            super("test");
            addState(connected);
            addState(binding, connected);
            addState(bound, connected);
            setInitialState(binding);
        }
    }

    @Test
    public void deferredMessageRunsAfterTheTransition() throws Exception {
        Machine machine = new Machine();
        machine.start();
        machine.sendMessage(CMD_QUERY);
        machine.sendMessage(CMD_BOUND);
        machine.sendMessage(CMD_STATUS);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // "bound: query" comes before "connected: status", so the deferred message runs ahead of
        // messages that were already waiting.
        assertEquals(Arrays.asList("enter connected", "enter binding", "binding: defer query",
                "binding: bound", "exit binding", "enter bound", "bound: query", "connected: status"), log);
    }
}
