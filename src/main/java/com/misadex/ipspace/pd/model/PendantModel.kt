/*
 * Builds and holds one pendant's per-role state: user, role, preferences, ini-backed
 * configuration, resource paths and window position. Callers run init on the default dispatcher.
 * It resolves user and role first, then creates preferences and the data helper, and then
 * setUpManagers loads the config and ini data that depend on them. Most properties are lateinit
 * and set during init, so reading them earlier throws. destroy resets the window position and
 * releases the data helper, logging any failure instead of rethrowing it.
 */
package com.misadex.ipspace.pd.model

import android.content.Context
import com.misadex.ipspace.pd.controller.PendantController
import com.misadex.ipspace.pd.controller.RoleConfig
import com.misadex.ipspace.pd.view.helper.PositionManager
import com.wx.desktop.common.ini.bean.IniCatapult
import com.wx.desktop.common.ini.bean.IniCatapultParam
import com.wx.desktop.common.ini.bean.IniPendant
import com.wx.desktop.core.app.data.model.UserInfo
import helper.DataHelper
import helper.IniUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger3
import push.PushConfigCenter
import res.ResChecker
import state.PendantStateMgr

class PendantModel(appContext: Context, val controller: PendantController) {
    private val context = appContext

    // 核心能力
    lateinit var pendantStateMgr: PendantStateMgr
        private set
    lateinit var pushConfigCenter: PushConfigCenter
        private set

    lateinit var config: PendantConfig
        private set

    lateinit var pendantState: PendantState
        private set
    var dataHelper: DataHelper? = null
        private set

    lateinit var resFilePaths: ResFilePaths
        private set
    lateinit var positionManager: PositionManager
        private set
    lateinit var iniUtil: IniUtil
        private set

    var catapultParam: IniCatapultParam? = null
        private set
    var catapult: IniCatapult? = null
        private set
    lateinit var iniPendant: IniPendant
        private set
    lateinit var pref: PendantPref
        private set
    lateinit var currentUser: UserInfo
        private set
    private var accountId: Long = 0
    var roleId = 0
        private set

    /**
     * Throws when no pendant config was found, or when ResChecker rejects the files under resPath;
     * resFilePaths must already be set.
     */
    private fun validatePendant(pendant: IniPendant?) {
        if (pendant == null) {
            throw RuntimeException("IniPendant配置异常：配置文件不存在")
        }
        if (!ResChecker.checkResFiles(resFilePaths, pendant.resPath)) {
            throw RuntimeException("IniPendant配置异常：下载动画资源类型及个数不相符")
        }
    }

    /**
     * For type "mine", an explicit option.roleId wins over the user's saved roleID; other types
     * require option.roleId. A null user, account id or required role id throws through !!, and a
     * role id of 0 or less throws IllegalStateException.
     */
    private fun initUserAndRole(option: RoleConfig) {
        currentUser = controller.userProvider.getCurrentUser()!!
        accountId = currentUser.accountID!!
        Logger3.log.i(
            TAG, "initUserAndRoleId: optionRoleId=" + option.roleId
                    + ", " + currentUser.roleID
        )
        if (option.type == "mine") {
            roleId = option.roleId ?: currentUser.roleID!!
        } else {
            roleId = option.roleId!!
        }
        if (roleId <= 0) {
            throw java.lang.IllegalStateException("saved roleId is Invalid: " + currentUser.roleID)
        }
        Logger3.log.i(TAG, "initUserAndRoleId: current roleId=$roleId")
    }

    /**
     * Needs accountId and roleId from initUserAndRole, because pref and dataHelper are built from
     * them.
     */
    private fun initComponents(option: RoleConfig) {
        pref = PendantPref(context, accountId.toString(), roleId, option.type)
        dataHelper = DataHelper(roleId, option.type)

        pendantStateMgr = PendantStateMgr()
        pendantState = PendantState(this, pendantStateMgr)
    }

    /**
     * Each step has its own guard, so a failed position reset, including an uninitialized
     * positionManager, doesn't skip releasing the data helper.
     */
    fun destroy() {
        // 重置悬浮窗坐标
        try {
            positionManager.resetFloatWindowXY()
        } catch (throwable: Throwable) {
            Logger3.log.e(TAG, "destroy: resetFloatWindowXY ", throwable)
        }

        try {
            dataHelper?.destroy()
        } catch (throwable: Throwable) {
            Logger3.log.e(TAG, "destroy: ", throwable)
            Logger3.issueReporter.report("PendantModelDestroy error", throwable)
        }
    }

    /**
     * Order matters: setUpManagers reads roleId, dataHelper and pref, which the two earlier steps
     * set.
     */
    suspend fun init(option: RoleConfig): Unit = withContext(Dispatchers.Default) {
        initUserAndRole(option)
        initComponents(option)
        // 基本初始化
        setUpManagers()
        Logger3.log.i(TAG, "model inited.")
    }

    fun setUpManagers() {
        // Created first because iniUtil takes its ini directory and validatePendant checks files
        // against it.
        resFilePaths = ResFilePaths(context, roleId)
        iniUtil = IniUtil(dataHelper, resFilePaths.iniDir(), context)
        config = PendantConfig(context, this)
        config.load(roleId, iniUtil)
        catapult = iniUtil.getIni(roleId, IniCatapult::class.java)
        catapultParam = iniUtil.getIni(roleId, IniCatapultParam::class.java)
        // pushConfigCenter and the pendant entry come from config, so they are read only after
        // load.
        pushConfigCenter = config.pushConfigCenter
        val pendant = config.getIniPendant(roleId)
        validatePendant(pendant)
        // validatePendant has already thrown on null, so this assertion cannot fail.
        this.iniPendant = pendant!!
        // Built last, after the other fields are assigned, since it receives this model and pref.
        positionManager = PositionManager(context, this, pref)
        positionManager.initPosition()
    }

    companion object {
        private const val TAG = "PendantModel"
    }

    /**
     * Read from pref's store under PENDANT_POS_STATE, defaulting to 1 when unset; needs pref, so
     * it only works after init.
     */
    var pendantPosState: Int
        get() = pref.getStore().getInt("PENDANT_POS_STATE", 1)
        set(posState) {
            pref.getStore().putInt("PENDANT_POS_STATE", posState)
        }
}
