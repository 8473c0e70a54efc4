package com.prilanex.protodream.db

import android.app.Application
import android.arch.lifecycle.LiveData

import com.prilanex.protodream.db.model.Project
import com.prilanex.protodream.db.model.ProjectDao
import com.prilanex.protodream.db.model.ProjectHistory
import com.prilanex.protodream.db.model.ProjectHistoryDao
import com.prilanex.protodream.db.model.ProjectThumbnailInfo
import com.prilanex.protodream.db.model.Screen
import com.prilanex.protodream.db.model.ScreenDao
import com.prilanex.protodream.db.task.ProjectHistoryTask
import com.prilanex.protodream.db.task.ProjectTask
import com.prilanex.protodream.db.task.ScreenTask

/**
 * Persistent Layer 에 접근 하는 레포지토리
 */
class Repository(application: Application) {

    private val projectDao: ProjectDao
    private val screenDao: ScreenDao
    private val projectHistoryDao: ProjectHistoryDao

    private val allProjects: LiveData<List<Project>>
    private val projectActionCount: LiveData<Int>

    /**
     * 전체 스크린 정보. 한개의 프로젝트 내 스크린 수정 시 계속 SELECT 하면 부하가 걸릴수 있으므로 한번만 호출하기 위함.
     */
    private var allScreensInProject: LiveData<List<Screen>>? = null
    private var projectScreenActionCount: LiveData<Int>? = null

    init {
        // All three DAOs come from the one shared database instance.
        val db = ProtoDreamDatabase.getDatabase(application)

        projectDao = db.projectDao()
        screenDao = db.screenDao()
        projectHistoryDao = db.projectHistoryDao()

        // Queried once here and handed out on every call, so observers share them instead of
        // starting new queries.
        allProjects = projectDao.getAllProjects()
        projectActionCount = projectHistoryDao.getProjectActionCount()
    }

    fun getProjectActionCount(): LiveData<Int> {
        return projectActionCount
    }

    fun insertProjectHistory(projectHistory: ProjectHistory) {
        ProjectHistoryTask.Insert(projectHistoryDao).execute(projectHistory)
    }

    /**
     * 모든 프로젝트 정보 가져옴
     * @return 모든 프로젝트 정보
     */
    fun getAllProjects(): LiveData<List<Project>> {
        return allProjects
    }

    fun getScreenActionCount(pid: Long): LiveData<Int> {
        // Bound to the first pid requested. Later calls with another pid return this same LiveData
        // until initScreenInfo clears it.
        if (projectScreenActionCount == null) {
            projectScreenActionCount = projectDao.getScreenActionCount(pid)
        }

        return projectScreenActionCount!!
    }

    fun findProjectByName(name: String, callback: Callback<Project>) {
        ProjectTask.FindProjectByName(projectDao, callback) .execute(name)
    }

    fun updateProjectName(pid: Long, name: String) {
        ProjectTask.UpdateProjectName(projectDao).execute(pid, name)
    }

    /**
     * 새로운 프로젝트 생성
     *
     * @param project 생성할 프로젝트 DTO
     */
    fun createNewProject(project: Project) {
        // The task receives all three DAOs, so one project creation can also touch screen and
        // history rows.
        ProjectTask.Insert(projectDao, screenDao, projectHistoryDao).execute(project)
    }

    fun deleteProject(project: Project) {
        ProjectTask.Delete(projectDao).execute(project)
    }

    fun insertScreenToLastOrder(pid: Long) {
        ScreenTask.InsertLastOrder(screenDao, projectDao).execute(pid)
    }

    fun insertScreenToNextOrder(screen: Screen) {
        ScreenTask.InsertToOrder(screenDao, projectDao).execute(screen)
    }

    fun updateScreenName(sid: Long, name: String) {
        ScreenTask.UpdateScreenName(screenDao).execute(sid, name)
    }

    fun updateScreen(sid: Long, screenColor: Int, hierarchyJson: String) {
        ScreenTask.UpdateScreen(screenDao).execute(sid, screenColor, hierarchyJson)
    }

    fun deleteScreen(screen: Screen) {
        // Throws if sid or ownerId is null; the order number and project go along with the sid.
        ScreenTask.DeleteScreen(screenDao).execute(screen.sid!!, screen.orderNumber, screen.ownerId!!)
    }

    fun getProjectThumbnailInfo(pid: Long, callback: Callback<ProjectThumbnailInfo>) {
        ScreenTask.GetProjectThumbnailInfo(screenDao, callback).execute(pid)
    }

    /**
     * 프로젝트의 Screen 전체 조회 (비동기)
     *
     * @param pid PK
     */
    fun getAllScreens(pid: Long): LiveData<List<Screen>> {
        // Loaded once per project to avoid repeating the SELECT on every screen edit. Later calls
        // return this LiveData whatever pid they pass.
        if (allScreensInProject == null) {
            allScreensInProject = screenDao.getProjectScreens(pid)
        }

        return allScreensInProject!!
    }

    /**
     * projectScreenActionCount, allScreensInProject 변수 null 로 지정
     * scenario: 다른 프로젝트 열기 -> 다른 프로젝트 열기 -> ..
     */
    fun initScreenInfo() {
        // Clearing both makes the next getScreenActionCount and getAllScreens calls query again
        // with their new pid.
        projectScreenActionCount = null
        allScreensInProject = null
    }
}
