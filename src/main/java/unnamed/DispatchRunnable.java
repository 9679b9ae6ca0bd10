/*
 * Bundles three untyped operands with an integer kind and, when run, casts them to the types that
 * kind expects and performs one fixed action. The actions are: dispatching an agent method call,
 * reporting a stored operation's status, finishing a speech support check, emitting a playback
 * utterance event, settling queued playback callbacks, forwarding an error, finishing a work run,
 * failing the current request, or starting work. Agent results are posted to a handler instead of
 * being delivered on the running thread. The work-start branch attaches a kind 6 instance as the
 * listener that finishes the run it created.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

/**
 * Runs one of several tasks, chosen by {@code taskKind}, on three captured operands.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run(); 0 through 7 have their own cases and every other value falls to
     * the work-start branch.
     */
    public final int taskKind;

    /**
     * The operands have no fixed type and each branch casts them, so a kind paired with the wrong
     * operand types fails with ClassCastException when run.
     */
    public final Object operand1;

    public final Object operand2;

    public final Object operand3;

    public DispatchRunnable(Object obj, Object obj2, Object obj3, int taskKind) {
        this.taskKind = taskKind;
        this.operand1 = obj;
        this.operand2 = obj2;
        this.operand3 = obj3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Stays null when no stored record exists, which the kind 1 branch reports as notFound.
        JSONObject operation = null;
        switch (this.taskKind) {
            case 0:
                // Kind 0: operand1 is the store, operand2 the incoming call and operand3 the
                // result to answer.
                AgentObjectStore agentObjectStore = (AgentObjectStore) this.operand1;
                MethodCall methodCall = (MethodCall) this.operand2;
                MethodResult callResult = (MethodResult) this.operand3;
                try {
                    // A cancelled store throws ValidationException, which the catch below turns
                    // into an error result.
                    if (!agentObjectStore.cancelled) {
                        String method = methodCall.method;
                        if (method != null) {
                            Object obj;
                            // Each method name maps to one store operation, and the object it
                            // returns becomes the success payload.
                            switch (method) {
                                case "readCreatedObject":
                                    obj = agentObjectStore.getObject(methodCall);
                                    break;
                                case "remindersList":
                                    obj = agentObjectStore.listObjects(methodCall);
                                    break;
                                case "calendarTargets":
                                    obj = agentObjectStore.listCalendars();
                                    break;
                                case "calendarList":
                                    obj = agentObjectStore.listEvents(methodCall);
                                    break;
                                case "calendarCreate":
                                    obj = agentObjectStore.createEvent(methodCall);
                                    break;
                                case "remindersCreate":
                                    obj = agentObjectStore.createReminder(methodCall);
                                    break;
                                case "notesCreate":
                                    obj = agentObjectStore.createNote(methodCall);
                                    break;
                                default:
                                    AgentObjectStore.throwInvalidArguments("Unknown method");
                                    throw null;
                            }
                            // The payload reaches the result through the store's main handler, so
                            // the result is answered on that handler's thread, not this one.
                            agentObjectStore.mainHandler.post(new BiTaskRunnable(callResult, obj, 1));
                            return;
                        }
                        AgentObjectStore.throwInvalidArguments("Unknown method");
                        throw null;
                    }
                    throw new ValidationException("cancelled", "Activity closed before execution");
                } catch (ValidationException e) {
                    // Validation failures carry the exception itself to the result as kind 2,
                    // while the other catches post only a kind tag.
                    agentObjectStore.mainHandler.post(new BiTaskRunnable(callResult, e, 2));
                    return;
                } catch (SecurityException e2) {
                    // Permission failures post kind 0.
                    agentObjectStore.mainHandler.post(new UnaryTaskRunnable(callResult, 0));
                    return;
                } catch (Exception e3) {
                    // Any other exception is reported as kind 1 without its details.
                    agentObjectStore.mainHandler.post(new UnaryTaskRunnable(callResult, 1));
                    return;
                }
            // Kind 1: operand2 is an operation id whose record lives in prefs under "op:" plus the
            // id, so id abc reads key op:abc.
            case 1:
                AgentObjectStore agentObjectStore2 = (AgentObjectStore) this.operand1;
                Handler handler = agentObjectStore2.mainHandler;
                String operationId = (String) this.operand2;
                MethodResult methodResult = (MethodResult) this.operand3;
                try {
                    String record = agentObjectStore2.prefs.getString("op:".concat(operationId), null);
                    if (record != null) {
                        operation = new JSONObject(record);
                    }
                    Map status;
                    // Three outcomes: no record gives notFound, a record whose state is done gives
                    // confirmed with its receipt converted to a map, and any other state gives
                    // unknown.
                    if (operation == null) {
                        status = Collections.singletonMap("status", "notFound");
                    } else if (Checks.areEqual(operation.optString("state"), "done")) {
                        JSONObject receipt = operation.getJSONObject("receipt");
                        status = MapBuilders.mapOf(new KeyValue("status", "confirmed"),
                                new KeyValue("receipt", AgentObjectStore.jsonToMap(receipt)));
                    } else {
                        status = Collections.singletonMap("status", "unknown");
                    }
                    handler.post(new BiTaskRunnable(methodResult, status, 0));
                    return;
                } catch (Exception e4) {
                    handler.post(new SimpleTaskRunnable(methodResult, 0));
                    return;
                }
            case 2:
                // Kind 2 hands its three operands to the support-check finisher with the flag
                // argument false.
                VoiceSessionHandler.finishSupportCheck((BooleanFlag) this.operand1, (SpeechRecognizer) this.operand2, (UnaryFunction) this.operand3, false);
                return;
            case 3:
                PlaybackBridge playbackBridge = (PlaybackBridge) this.operand1;
                PlaybackSession playbackSession = (PlaybackSession) this.operand2;
                Long l = (Long) this.operand3;
                // The event is emitted only while this session is still the bridge's active
                // playback and not closed, so callbacks from a replaced or closed session are
                // dropped; a null listener also drops it.
                if (playbackBridge.activePlayback == playbackSession && !playbackSession.closed) {
                    EventEmitter eventSink = playbackBridge.listener;
                    if (eventSink != null) {
                        KeyValue[] eventPairs = new KeyValue[3];
                        String str2 = playbackSession.sessionId;
                        eventPairs[0] = new KeyValue("sessionId", str2);
                        eventPairs[1] = new KeyValue("event", "utterance");
                        eventPairs[2] = new KeyValue("utteranceId", l);
                        eventSink.emit(MapBuilders.mapOf(eventPairs));
                    }
                }
                return;
            case 4:
                PlaybackBridge playbackBridge2 = (PlaybackBridge) this.operand1;
                PlaybackSession playbackSession2 = (PlaybackSession) this.operand2;
                BooleanFlag cancellableFlag = (BooleanFlag) this.operand3;
                // Removing the queue detaches every callback waiting on this session, so a later
                // run for the same session finds nothing to settle again; a missing queue is
                // treated as empty.
                Iterable list = (List) playbackBridge2.sessionQueues.remove(playbackSession2.sessionId);
                if (list == null) {
                    list = EmptyListHolder.INSTANCE;
                }
                for (Object item : list) {
                    ResultCallback resultCallback = (ResultCallback) item;
                    // The flag decides the outcome for the whole batch: when set each callback
                    // gets a playback_stop_failed error, when clear each succeeds.
                    if (cancellableFlag.value) {
                        resultCallback.error("playback_stop_failed", "Audio cleanup failed.");
                    } else {
                        resultCallback.success();
                    }
                }
                return;
            case 5:
                ((ResultCallback) this.operand1).result.error((String) this.operand2, (String) this.operand3, null);
                return;
            case 6:
                WorkProcessor workProcessor = (WorkProcessor) this.operand1;
                ResultFuture resultFuture = (ResultFuture) this.operand2;
                WorkRunner workRunner = (WorkRunner) this.operand3;
                // getClass() here throws NullPointerException on a null processor and has no other
                // effect.
                workProcessor.getClass();
                // Defaults to true, so if waiting on the future is interrupted or the run threw,
                // listeners are told to reschedule.
                boolean reschedule = true;
                try {
                    reschedule = ((Boolean) resultFuture.future.get()).booleanValue();
                } catch (InterruptedException | ExecutionException e5) {
                }
                synchronized (workProcessor.lock) {
                    GenerationalId generationalId = WorkSpecs.generationalId(workRunner.workSpec);
                    String workSpecId = generationalId.workSpecId;
                    WorkRunner existingRunner = workProcessor.findRunner(workSpecId);
                    // Only the runner this instance was created for is removed; if a newer runner
                    // is registered under the same spec id, it stays.
                    if (existingRunner == workRunner) {
                        workProcessor.removeRunner(workSpecId);
                    }
                    AppLogger.get().debug(WorkProcessor.TAG, WorkProcessor.class.getSimpleName() + " " + workSpecId + " executed; reschedule = " + reschedule);
                    // Listeners are notified while the lock is held, so they run serialized with
                    // the start and finish handling that uses the same lock.
                    Iterator it = workProcessor.executionListeners.iterator();
                    while (it.hasNext()) {
                        ((WorkExecutionListener) it.next()).onExecuted(generationalId, reschedule);
                    }
                }
                return;
            case 7:
                // Kind 7 handles a failed request; the cast to FailureOutcome fails if operand3 is
                // any other outcome.
                RequestCallback requestCallback = (RequestCallback) this.operand1;
                Request request = (Request) this.operand2;
                Outcome outcome = (Outcome) this.operand3;
                RequestQueue requestQueue = requestCallback.owner;
                Throwable error = ((FailureOutcome) outcome).error;
                // These getClass() calls serve only as null checks on queue, request and error.
                requestQueue.getClass();
                request.getClass();
                error.getClass();
                PendingRequest pendingRequest = requestQueue.current;
                // A failure for a request that is no longer the current one is ignored; otherwise
                // current is cleared before finish is called with the error.
                if (pendingRequest != null && request == pendingRequest.request) {
                    requestQueue.current = null;
                    RequestQueue.finish(requestQueue, pendingRequest, false, error, new TaskAction(requestQueue, error, 6), 2);
                    return;
                }
                return;
            default:
                // Default branch starts work: operand1 is the start command whose processor does
                // the work, and operand2 the run token naming a spec id and generation.
                WorkStartCommand startCommand = (WorkStartCommand) this.operand1;
                RunToken runToken = (RunToken) this.operand2;
                WorkProcessor workProcessor2 = startCommand.processor;
                workProcessor2.getClass();
                GenerationalId generationalId2 = runToken.id;
                String requestedSpecId = generationalId2.workSpecId;
                final ArrayList tags = new ArrayList();
                // The lookup receives tags, which later become the runner's tags.
                final WorkSpecRecord workSpec = (WorkSpecRecord) workProcessor2.workDatabase.runInTransaction(new WorkSpecLookup(workProcessor2, tags, requestedSpecId));
                // A spec id with no stored record is reported through a kind 13 runnable on the
                // main-thread executor, and nothing starts.
                if (workSpec == null) {
                    AppLogger.get().warning(WorkProcessor.TAG, "Didn't find WorkSpec for id ".concat(generationalId2.toString()));
                    workProcessor2.executors.mainThreadExecutor.execute(new BiTaskRunnable(workProcessor2, generationalId2, 13));
                    return;
                }
                synchronized (workProcessor2.lock) {
                    boolean running;
                    // This inner block re-enters the same lock, which Java monitors allow because
                    // they are reentrant.
                    synchronized (workProcessor2.lock) {
                        running = workProcessor2.findRunner(requestedSpecId) != null;
                    }
                    // If a runner already exists, the token joins its run set when its generation
                    // matches an existing token, for example generation 2 against a run started at
                    // generation 2; any other generation is reported via kind 13 and nothing
                    // starts.
                    if (running) {
                        Set set = (Set) workProcessor2.workRuns.get(requestedSpecId);
                        RunToken next = (RunToken) set.iterator().next();
                        if (next.id.generation == generationalId2.generation) {
                            set.add(runToken);
                            AppLogger.get().debug(WorkProcessor.TAG, "Work " + generationalId2 + " is already enqueued for processing");
                        } else {
                            workProcessor2.executors.mainThreadExecutor.execute(new BiTaskRunnable(workProcessor2, generationalId2, 13));
                        }
                        return;
                    }
                    // With no runner, the stored spec must be at the token's generation; a token
                    // from another generation is reported via kind 13.
                    if (workSpec.generation != generationalId2.generation) {
                        workProcessor2.executors.mainThreadExecutor.execute(new BiTaskRunnable(workProcessor2, generationalId2, 13));
                        return;
                    }
                    // The runner gets the processor's shared configuration, executors and
                    // database, plus the tags filled in during the lookup.
                    WorkRunnerParams params = new WorkRunnerParams();
                    params.configuration = workProcessor2.configuration;
                    params.executors = workProcessor2.executors;
                    params.processor = workProcessor2;
                    params.workDatabase = workProcessor2.workDatabase;
                    params.workSpec = workSpec;
                    params.tags = tags;
                    Context applicationContext = workProcessor2.context.getApplicationContext();
                    params.appContext = applicationContext;
                    WorkRunner workRunner2 = new WorkRunner(params);
                    TaskDispatcher taskDispatcher = workRunner2.executors.taskDispatcher;
                    SettledFuture job = JobUtils.newJob();
                    RunnerCoroutine runnerCoroutine = new RunnerCoroutine(workRunner2, null, 1);
                    // The runner coroutine is launched on the task dispatcher combined with a
                    // fresh job, producing the future the finish handler waits on.
                    ResultFuture runFuture = Decoder.launchFuture(JobUtils.combine(taskDispatcher, job), runnerCoroutine);
                    // A kind 6 instance of this class listens on that future via the main-thread
                    // executor, so the runner is removed and listeners are told once the run
                    // completes.
                    final DispatchRunnable dispatchRunnable = new DispatchRunnable(workProcessor2, runFuture, workRunner2, 6);
                    MainThreadExecutor executor = workProcessor2.executors.mainThreadExecutor;
                    runFuture.future.addListener(dispatchRunnable, executor);
                    // Runner and a new token set are registered before the lock is released, so a
                    // concurrent start for the same id sees the runner and joins or is rejected
                    // instead of starting twice.
                    workProcessor2.runners.put(requestedSpecId, workRunner2);
                    HashSet hashSet = new HashSet();
                    hashSet.add(runToken);
                    workProcessor2.workRuns.put(requestedSpecId, hashSet);
                }
                AppLogger.get().debug(WorkProcessor.TAG, WorkProcessor.class.getSimpleName() + ": processing " + generationalId2);
                return;
        }
    }
}
