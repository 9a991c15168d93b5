/*
 * A singleton entry point that identifies the current process and then installs, queries,
 * launches, calls, stops and uninstalls plugins. `init` stores the Application, installs a context
 * hook, classifies the process as host, plugin, server or other, and initializes PluginManager.
 * Call `init` first, because the static getters read fields that only it sets. Install, query,
 * uninstall, launch and call operations first run `prepareHost`, which hands a HostTask to a
 * shared HostGate. Launch and call run under `Guard.runGuarded` for the key: they mark the key in
 * `desiredRunning`, call the slot's authority through ServerCaller, and roll the mark back on
 * failure. The stop paths kill slot processes found through SlotRegistry and then clear
 * PluginManager's slot and desired-running state.
 */
package com.fenmero.shadow.black;

import install.result.model.InstallResult;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import running.RunningPlugin;

import plugin.installer.PluginInstaller;

import installed.InstalledPlugin;

import process.type.model.ProcessType;

import host.gate.HostGate;

import slot.entry.model.PluginSlotEntry;

import resolver.SlotKeyResolver;

import process.ProcessNames;

import server.caller.ServerCaller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import plugin.manager.core.PluginManager;

import process.slots.ProcessSlots;

import hook.installer.Hooks;

import host.task.HostTask;

import hook.ContextHook;

import slot.registry.core.SlotRegistry;

import guard.core.Guard;

import plugin.query.PluginQuery;

import calling.plugin.CallingPlugin;

import root.PluginRoot;

import authority.SlotAuthority;

/**
 * 插件框架对外入口。
 */
public class BlackShadow {

    // 单例
    public static final BlackShadow sInstance = new BlackShadow();

    /**
     * Log tag shared by every log call in this class, including the static helpers.
     */
    public static final String TAG = "BlackShadow";

    // 全局 context
    public Context mContext;

    // 初始化标志
    public final AtomicBoolean isInit = new AtomicBoolean(false);

    // 配置：是否用默认的 taskAffinity（默认关闭）
    public final AtomicBoolean useDefaultTaskAffinity = new AtomicBoolean(false);

    // 当前进程名
    public String mProcessName;
    // 当前进程类型
    public ProcessType mProcessType;

    // 宿主启动期（迁移 + 对账）门闩
    public final HostGate hostPreparationGate = new HostGate();

    // 单例对象
    public static BlackShadow get() {
        // The instance is created when the class loads, so this never returns null, but its fields
        // stay null or false until `init` has run.
        return sInstance;
    }

    // 获取当前进程名
    public static String getProcessName() {
        return get().mProcessName;
    }

    // 获取全局 context
    public static Context getContext() {
        return get().mContext;
    }

    // 获取宿主包名
    public static String getHostPackageName() {
        // Throws NullPointerException if called before `init`, because `mContext` is null until
        // then.
        return getContext().getPackageName();
    }

    // 是否是主进程
    public static boolean isHostProcess() {
        // Before `init`, `mProcessType` is null, so this and the two predicates below all return
        // false.
        return get().mProcessType == ProcessType.Host;
    }

    // 是否是插件外进程
    public static boolean isServerProcess() {
        return get().mProcessType == ProcessType.Server;
    }

    // 是否是插件内进程
    public static boolean isPluginProcess() {
        return get().mProcessType == ProcessType.Plugin;
    }

    // 初始化入口
    @SuppressWarnings("unused")
    public void init(final Application context) {
        // `getAndSet` lets only the first caller continue; every later call returns at once, even
        // with a different Application.
        if (isInit.getAndSet(true)) return;

        // Must be set before the classification below, which reads the package name through
        // `mContext`.
        mContext = context;

        // 安装宿主 hook
        Hooks.install(new ContextHook());

        // 根据进程名确定进程类型
        mProcessName = getProcessName(context);
        boolean isHost = mProcessName.equals(mContext.getPackageName());
        // An exact package-name match wins first; otherwise the plugin marker is checked before
        // the server marker, so a name containing both is Plugin. A name containing neither is
        // OTHER.
        mProcessType = isHost
                ? ProcessType.Host
                : (mProcessName.contains(ProcessNames.PLUGIN_PROCESS)
                        ? ProcessType.Plugin
                        : (mProcessName.contains(ProcessNames.SERVER_PROCESS) ? ProcessType.Server : ProcessType.OTHER));

        // Runs only after `mContext`, `mProcessName` and `mProcessType` are all assigned.
        PluginManager.init(context);
    }

    /**
     * 依次尝试 {@link Application#getProcessName()}（API 28+）、ActivityManager 按 pid 查找、
     * /proc/self/cmdline，全部失败时退到宿主包名。
     */
    private static String getProcessName(Context context) {
        // The static `Application.getProcessName` exists only from API 28; a null or empty result
        // falls through to the next strategy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (processName != null && !processName.isEmpty()) {
                return processName;
            }
        }

        // 用 ActivityManager 按 pid 查
        try {
            // Scans running processes for this pid and returns the first entry whose pid matches;
            // if none matches, the cmdline strategy is tried.
            int myPid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
                if (procs != null) {
                    for (ActivityManager.RunningAppProcessInfo proc : procs) {
                        if (proc != null && proc.pid == myPid) {
                            return proc.processName;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure here, such as a missing system service or a SecurityException, is only
            // logged so the cmdline strategy still runs.
            Log.w(TAG, "getProcessName via ActivityManager failed", t);
        }

        // 最后兜底读 /proc/self/cmdline
        String fromCmdline = readProcCmdline();
        if (fromCmdline != null && !fromCmdline.isEmpty()) {
            return fromCmdline;
        }

        // 全部失败：退到宿主包名
        Log.w(TAG, "getProcessName: all strategies failed, fallback to packageName");
        // With this fallback the name equals the package name, so `init` classifies the process as
        // Host.
        return context.getPackageName();
    }

    // 读 /proc/self/cmdline 中的进程名，并去掉 \0 终止符。
    private static String readProcCmdline() {
        BufferedReader reader = null;
        try {
            // `readLine` stops only at a newline, so the line usually holds every NUL-separated
            // argument; only the first segment is kept. For example "pkg:p\0arg" becomes "pkg:p".
            reader = new BufferedReader(new FileReader("/proc/self/cmdline"));
            String line = reader.readLine();
            if (line == null) return null;
            // cmdline 第一段以 \0 终止，只取第一段即进程名
            int idx = line.indexOf('\0');
            String name = (idx >= 0) ? line.substring(0, idx) : line;
            return name.trim();
        } catch (Throwable t) {
            // Any read error yields null, which sends the caller to its package-name fallback.
            return null;
        } finally {
            try {
                // The reader is closed on every path; a failure while closing is ignored so it
                // cannot replace the returned value.
                if (reader != null) reader.close();
            } catch (Throwable ignore) {
            }
        }
    }

    // 安装插件（不带 Intent）。
    public InstallResult installPlugin(final String pluginKey,
                                       final File apkPath,
                                       final String[] dependentPluginKeys) {
        // Passes a null Intent, which later yields no "launcherUri" argument when launching.
        return installPlugin(pluginKey, apkPath, dependentPluginKeys, null);
    }

    // 安装插件（未指定槽号，传 -1）。
    public InstallResult installPlugin(final String pluginKey,
                                       final File apkPath,
                                       final String[] dependentPluginKeys,
                                       final Intent extra) {
        // -1 means no preferred slot; the value is passed straight to PluginInstaller.
        return installPlugin(pluginKey, apkPath, -1, dependentPluginKeys, extra);
    }

    // 安装插件（含指定进程槽号）。
    public InstallResult installPlugin(final String pluginKey,
                                       final File apkPath,
                                       final int preferredSlot,
                                       final String[] dependentPluginKeys,
                                       final Intent extra) {
        // Host preparation runs before the install. `apkPath` must be non-null, since its absolute
        // path is read here.
        prepareHost();
        return PluginInstaller.install(pluginKey,
                apkPath.getAbsolutePath(),
                preferredSlot,
                dependentPluginKeys,
                extra);
    }

    // 获取安装的所有插件
    public List<InstalledPlugin> getInstalledPlugins() {
        // Host preparation runs first so the query sees state prepared by the gate.
        prepareHost();
        return PluginQuery.findAll();
    }

    // 获取指定的插件
    public InstalledPlugin getInstalledPlugin(final String pluginKey) {
        prepareHost();
        return PluginQuery.find(pluginKey);
    }

    // 插件根是否可用；委 {@link PluginRoot}。
    public boolean isPluginRootUsable() {
        // Unlike the query methods, this does not run `prepareHost`.
        return PluginRoot.instance().isUsable();
    }

    // 启动插件：经 Guard 执行 launchPluginLocked。
    public boolean launchPlugin(final String pluginKey, final Intent intent) {
        prepareHost();
        // The lambda's boolean is boxed through `runGuarded` and cast back; the key is passed so
        // Guard can apply its guard per plugin key.
        return (Boolean) Guard.runGuarded(pluginKey, () -> launchPluginLocked(pluginKey, intent));
    }

    // 调用插件：经 Guard 执行 callApplicationLocked。
    public boolean callApplication(final String pluginKey) {
        prepareHost();
        return (Boolean) Guard.runGuarded(pluginKey, () -> callApplicationLocked(pluginKey));
    }

    // 调用该槽 authority 触发 provider 的 onCreate。
    public void callProviderOnCreate(final int slot) {
        try {
            // Uses an empty method name with null arguments; any exception is printed and
            // swallowed, so callers never see a failure.
            ServerCaller.call(SlotAuthority.authFor(slot), "", null, null);
        } catch (final Throwable t) {
            t.printStackTrace();
        }
    }

    // 停止插件：仅当 slot 当前运行者 == 该 key 才杀进程；无论杀与否都清 desiredRunning。
    public void stopPlugin(final String pluginKey) {
        // A null key is ignored. Otherwise the key is removed from `desiredRunning` whether or not
        // a process was killed, unless an exception is thrown first.
        if (pluginKey == null) return;
        try {
            int slot = slotForKey(pluginKey);
            if (slot < 0) {
                Log.w(TAG, "stopPlugin: no slot for " + pluginKey + " (not installed?)");
            } else {
                killSlotIfMatches(slot, pluginKey);
            }
            removeDesiredRunning(pluginKey);
        } catch (Throwable t) {
            Log.w(TAG, "stopPlugin failed", t);
        }
    }

    // 停止所有插件：逐槽杀进程 + 清槽，再清空 desiredRunning。
    public void stopAllPlugin() {
        try {
            // Covers slots 0 through 9. Every live entry is killed whatever its key, and its slot
            // is cleared; `desiredRunning` is emptied only after the loop finishes.
            for (int slot = 0; slot < 10; slot++) {
                final PluginSlotEntry entry = SlotRegistry.entryAt(slot);
                if (entry != null) {
                    Log.d(TAG, "stopAllPlugin: kill slot=" + slot + " pid=" + entry.pid + " key=" + entry.pluginKey);
                    android.os.Process.killProcess(entry.pid);
                    PluginManager.clearSlot(slot);
                }
            }
            PluginManager.post(state -> state.desiredRunning.clear());
        } catch (Throwable t) {
            Log.w(TAG, "stopAllPlugin failed", t);
        }
    }

    // 卸载插件
    public void uninstallPlugin(final String pluginKey) {
        prepareHost();
        PluginInstaller.uninstall(pluginKey);
    }

    /**
     * 取得当前进程对应的 pluginKey：先取调用方缓存的 key，再由本进程槽号从 slotAssign 反查，
     * 最后按本进程 pid 在槽位登记中查找。
     *
     * @return 映射到的 pluginKey，取不到返回 null。
     */
    public String getPluginKeyByCallingPid() {
        // Lookups run in order: the caller-supplied key, then this process's slot mapped back
        // through `slotAssign`, then a pid match in SlotRegistry. The first non-null result wins.
        final String byCallingPid = CallingPlugin.keyFromCaller();
        if (byCallingPid != null) return byCallingPid;
        // 由进程名与宿主包名得出本进程槽号，再从 slotAssign 反查该槽 pluginKey。
        try {
            // A negative slot means the process name maps to no slot, so the `slotAssign` lookup
            // is skipped.
            final int slot = ProcessSlots.slotOf(getProcessName(), getHostPackageName());
            if (slot >= 0) {
                final String bySlot = SlotKeyResolver.resolve(PluginManager.state().slotAssign, slot);
                if (bySlot != null) return bySlot;
            }
        } catch (Throwable t) {
            Log.w(TAG, "getPluginKeyByCallingPid: derive-from-slot failed", t);
        }
        // 兜底：从槽位登记找本进程 pid
        try {
            final int myPid = android.os.Process.myPid();
            // Scans the same slots 0 through 9 as `stopAllPlugin`; the first entry whose pid
            // equals this process's pid supplies the key.
            for (int g = 0; g < 10; g++) {
                final PluginSlotEntry entry = SlotRegistry.entryAt(g);
                if (entry != null && entry.pid == myPid) {
                    return entry.pluginKey;
                }
            }
        } catch (Throwable t) {
            Log.w(TAG, "getPluginKeyByCallingPid failed", t);
        }
        return null;
    }

    // 临时 KV 写入：投递到 PluginManager 写入 kv。
    @SuppressWarnings("unused")
    public void setTempKV(final String key, final String value) {
        // A null key is ignored, but a null value is still posted to `kv`.
        if (key == null) return;
        try {
            PluginManager.post(state -> state.kv.put(key, value));
        } catch (Throwable t) {
            Log.w(TAG, "setTempKV failed", t);
        }
    }

    // 临时 KV 读取：不存在或读取失败时返回 fallback。
    public String getTempKV(final String key, final String fallback) {
        if (key == null) return fallback;
        try {
            // Reads the current state directly rather than through `post`. A missing key, a null
            // value or an exception all return `fallback`.
            final String value = PluginManager.state().kv.get(key);
            return value != null ? value : fallback;
        } catch (Throwable t) {
            Log.w(TAG, "getTempKV failed", t);
            return fallback;
        }
    }

    // 插件是否在运行：该 key 持有槽且槽登记的运行者是该 key。
    @SuppressWarnings("unused")
    public boolean isRunning(final String pluginKey) {
        // True only when the key has an assigned slot and the registry entry for that slot names
        // the same key; any error returns false.
        if (pluginKey == null) return false;
        try {
            final int slot = slotForKey(pluginKey);
            if (slot < 0) return false;
            final PluginSlotEntry entry = SlotRegistry.entryAt(slot);
            return entry != null && pluginKey.equals(entry.pluginKey);
        } catch (Throwable t) {
            Log.w(TAG, "isRunning failed", t);
            return false;
        }
    }

    // 取运行中插件列表，并逐项填充 installedPlugin
    @SuppressWarnings("unused")
    public List<RunningPlugin> getRunningPlugins() {
        try {
            // Each item's `installedPlugin` is filled separately, so one failed lookup leaves only
            // that item unfilled. A failure in `SlotRegistry.all` returns an empty list instead.
            final List<RunningPlugin> running = SlotRegistry.all();
            for (final RunningPlugin rp : running) {
                try {
                    rp.installedPlugin = PluginQuery.find(rp.pluginKey);
                } catch (Throwable t) {
                    Log.w(TAG, "getRunningPlugins: fill installedPlugin failed for " + rp.pluginKey, t);
                }
            }
            return running;
        } catch (Throwable t) {
            Log.w(TAG, "getRunningPlugins failed", t);
            return new ArrayList<>();
        }
    }

    // 动态修改 taskAffinity 的开关
    @SuppressWarnings("unused")
    public boolean getUseDefaultTaskAffinity() {
        return useDefaultTaskAffinity.get();
    }

    /**
     * Only stores the flag in an AtomicBoolean; nothing else in this class reads it.
     */
    @SuppressWarnings("unused")
    public void setUseDefaultTaskAffinity(boolean useDefaultTaskAffinity) {
        this.useDefaultTaskAffinity.set(useDefaultTaskAffinity);
    }


    // ── 内部工序 ────────
    // 幂等加 key 进 desiredRunning
    private static void addDesiredRunning(final String pluginKey) {
        // The contains check sits inside the posted lambda, so the key is added at most once per
        // check against the state it is applied to.
        if (pluginKey == null) return;
        try {
            PluginManager.post(state -> {
                if (!state.desiredRunning.contains(pluginKey)) {
                    state.desiredRunning.add(pluginKey);
                }
            });
        } catch (Throwable t) {
            Log.w(TAG, "addDesiredRunning failed", t);
        }
    }

    /**
     * A null key is ignored; posting failures are logged and not rethrown.
     */
    private static void removeDesiredRunning(final String pluginKey) {
        if (pluginKey == null) return;
        try {
            PluginManager.post(state -> state.desiredRunning.remove(pluginKey));
        } catch (Throwable t) {
            Log.w(TAG, "removeDesiredRunning failed", t);
        }
    }

    /**
     * 拉起失败收口（仅 success==false）。由 {@link Guard#decide} 根据该槽当前运行者是否为本 key
     * 决定是否删除 desiredRunning。
     *
     * @param pluginKey   拉起目标 key，null 跳过回滚。
     * @param slot        拉起槽号，负数跳过回滚。
     * @param success     本次拉起是否成功。<b>只有 success==false 才会回滚</b>。
     */
    private static void rollbackDesiredAfterFailedStart(final String pluginKey, final int slot,
                                                        final boolean success) {
        // Returns without rollback on success, a null key, or a negative slot.
        if (success || pluginKey == null || slot < 0) return;
        try {
            final PluginSlotEntry entry = SlotRegistry.entryAt(slot);
            final String assignKey = (entry != null) ? entry.pluginKey : null;
            // `stoppedEqualsKey` is true only when the slot's live registry entry names this key;
            // a null entry makes it false. `Guard.decide` gets false plus this value and decides
            // whether the key leaves `desiredRunning`.
            final boolean stoppedEqualsKey = pluginKey.equals(assignKey);
            if (Guard.decide(false, stoppedEqualsKey)) {
                removeDesiredRunning(pluginKey);
            }
        } catch (Throwable t) {
            Log.w(TAG, "rollbackDesiredAfterFailedStart failed", t);
        }
    }

    // 该 key 分配到的槽号，无则 -1。
    private static int slotForKey(final String pluginKey) {
        // `slotAssign` maps a key to its boxed slot; an absent key becomes -1, which every caller
        // treats as "not installed".
        if (pluginKey == null) return -1;
        Integer slot = PluginManager.state().slotAssign.get(pluginKey);
        return slot == null ? -1 : slot;
    }

    // 杀槽进程：仅当该槽当前运行者 == pluginKey 才杀进程
    private static void killSlotIfMatches(final int slot, final String pluginKey) {
        // With no live entry there is no process to kill, so the slot is not cleared here either.
        final PluginSlotEntry entry = SlotRegistry.entryAt(slot);
        if (entry == null) {
            Log.d(TAG, "stopPlugin: slot=" + slot + " has no live entry, nothing to kill");
            return;
        }
        if (!pluginKey.equals(entry.pluginKey)) {
            Log.w(TAG, "stopPlugin: slot=" + slot + " running key=" + entry.pluginKey
                    + " != " + pluginKey + ", skip kill");
            return;
        }
        Log.d(TAG, "stopPlugin: kill slot=" + slot + " pid=" + entry.pid + " key=" + pluginKey);
        // The slot is cleared only after a matching process is killed, so a slot held by another
        // key keeps its registry entry.
        android.os.Process.killProcess(entry.pid);
        // 杀进程后清槽登记
        PluginManager.clearSlot(slot);
    }

    // 经服务器侧 bootstrapLaunch 拉起插件。
    private boolean launchPluginLocked(final String pluginKey, final Intent extra) {
        // `reachedBootstrap` records whether `desiredRunning` was already changed, so the catch
        // block rolls back only after that point.
        int slot = -1;
        boolean reachedBootstrap = false;
        try {
            slot = slotForKey(pluginKey);
            if (slot < 0) {
                Log.w(TAG, "launchPlugin: no slot for " + pluginKey + " (not installed?)");
                return false;
            }
            // The key is marked desired before the remote call, and
            // `rollbackDesiredAfterFailedStart` undoes the mark when the launch fails.
            addDesiredRunning(pluginKey);
            reachedBootstrap = true;
            // 发出启动意图并读取 launch 结果；无结果视为失败。
            final String auth = SlotAuthority.authFor(slot);
            final Bundle args = new Bundle();
            // The Intent is serialized as an intent-scheme URI; a null or unserializable Intent
            // leaves "launcherUri" out of the arguments.
            final String launcherUri = launcherUriFromIntent(extra);
            if (launcherUri != null) {
                args.putString("launcherUri", launcherUri);
            }
            Log.d(TAG, "launchPlugin: server-free call auth=" + auth + " slot=" + slot + " key=" + pluginKey
                    + " launcherUri=" + launcherUri);
            final BaseBundle reply = ServerCaller.call(auth, "bootstrapLaunch", null, args);
            // A null reply or a missing "launched" flag both count as failure; for example, an
            // empty Bundle reply gives false and triggers rollback.
            final boolean success = (reply != null) && reply.getBoolean("launched", false);
            rollbackDesiredAfterFailedStart(pluginKey, slot, success);
            Log.d(TAG, "launchPlugin: launched=" + success);
            return success;
        } catch (final Throwable t) {
            if (reachedBootstrap) rollbackDesiredAfterFailedStart(pluginKey, slot, false);
            Log.w(TAG, "launchPlugin failed", t);
            return false;
        }
    }

    /**
     * Returns null when there is no Intent or serialization throws, so a launch still proceeds
     * without a launcher URI.
     */
    private static String launcherUriFromIntent(final Intent extra) {
        if (extra == null) return null;
        try {
            return extra.toUri(Intent.URI_INTENT_SCHEME);
        } catch (final Throwable t) {
            Log.w(TAG, "launcherUriFromIntent failed", t);
            return null;
        }
    }

    // 经服务器侧 bootstrap 调用插件；失败时回滚 desiredRunning。
    private boolean callApplicationLocked(final String pluginKey) {
        // Follows the same steps as `launchPluginLocked`, but calls "bootstrap" with no arguments
        // and reads "bound" from the reply.
        int slot = -1;
        boolean reachedPerform = false;
        try {
            slot = slotForKey(pluginKey);
            if (slot < 0) {
                Log.w(TAG, "callApplication: no slot for " + pluginKey + " (not installed?)");
                return false;
            }
            addDesiredRunning(pluginKey);
            reachedPerform = true;
            final String auth = SlotAuthority.authFor(slot);
            Log.d(TAG, "callApplication: server-free call auth=" + auth + " slot=" + slot
                    + " key=" + pluginKey);
            final BaseBundle reply = ServerCaller.call(auth, "bootstrap", null, null);
            // A null reply or a missing "bound" flag counts as failure and rolls back
            // `desiredRunning`.
            final boolean success = (reply != null) && reply.getBoolean("bound", false);
            rollbackDesiredAfterFailedStart(pluginKey, slot, success);
            Log.d(TAG, "callApplication: bound=" + success);
            return success;
        } catch (final Throwable t) {
            if (reachedPerform) rollbackDesiredAfterFailedStart(pluginKey, slot, false);
            Log.w(TAG, "callApplication failed", t);
            return false;
        }
    }

    // ── 宿主启动期前置（迁移 + 对账） ──────────────────────────────────────────

    /**
     * 宿主启动期（迁移 + 对账）前置，经 {@link HostGate} 执行；失败只记日志。
     */
    public void prepareHost() {
        try {
            // `isHostProcess` is passed with each request so the gate can tell host from non-host
            // callers. Exceptions are only logged, so the install, query, launch, call and
            // uninstall methods continue after a failed preparation.
            hostPreparationGate.run(isHostProcess(), new HostTask(1));
        } catch (final Throwable t) {
            Log.w(TAG, "host startup (migrate/reconcile) failed", t);
        }
    }
}
