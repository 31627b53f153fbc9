/*
 * Declares the backend's Retrofit endpoints as suspend functions, grouped by feature from auth
 * through help content. Every call returns an ApiResponse envelope, so callers check code and msg
 * before using data, which may be null. Relative paths resolve against the base URL of the
 * Retrofit instance that builds this interface. Kotlin default arguments are filled in by the
 * caller, and Retrofit leaves out any query parameter whose value is null. So a bare
 * listTransactions() sends only page=1&pageSize=20.
 */
package com.talnozo.circleaccount.data.remote

import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    // ── Auth ──
    @POST("auth/loginByPassword")
    suspend fun loginByPassword(@Body req: LoginRequest): ApiResponse<LoginResponse>

    @POST("auth/smsCode")
    suspend fun smsCode(@Body req: SmsCodeRequest): ApiResponse<SmsCodeResponse>

    /**
     * Password login, code login and register all yield LoginResponse, so one success path can
     * handle every sign-in route.
     */
    @POST("auth/loginByCode")
    suspend fun loginByCode(@Body req: SmsLoginRequest): ApiResponse<LoginResponse>

    @POST("auth/register")
    suspend fun register(@Body req: SmsRegisterRequest): ApiResponse<LoginResponse>

    /**
     * Sends no body, and the payload type is Unit, so only code and msg report the outcome.
     */
    @POST("auth/logout")
    suspend fun logout(): ApiResponse<Unit>

    @POST("push/register")
    suspend fun registerPush(@Body body: PushRegisterRequest): ApiResponse<PushRegisterResponse>

    // ── Categories ──
    @GET("categories")
    suspend fun categories(@Query("type") type: String = "all"): ApiResponse<List<CategoryDto>>

    @POST("categories")
    suspend fun addCategory(@Body body: CategoryDto): ApiResponse<CategoryDto>

    /**
     * Create and update both send a full CategoryDto. For update, the id also travels in the URL,
     * substituted for {id}.
     */
    @PUT("categories/{id}")
    suspend fun updateCategory(@Path("id") id: Int, @Body body: CategoryDto): ApiResponse<CategoryDto>

    @DELETE("categories/{id}")
    suspend fun deleteCategory(@Path("id") id: Int): ApiResponse<Unit>

    // 批量排序
    @POST("categories/sort")
    suspend fun sortCategories(@Body body: CategorySortRequest): ApiResponse<Unit>

    // ── Accounts ──
    @GET("accounts")
    suspend fun listAccounts(): ApiResponse<List<AccountDto>>

    @POST("accounts")
    suspend fun addAccount(@Body body: AccountDto): ApiResponse<AccountDto>

    @PUT("accounts/{id}")
    suspend fun updateAccount(@Path("id") id: Int, @Body body: AccountDto): ApiResponse<AccountDto>

    /**
     * The parameterless deleteAccount further down is a separate overload that posts to
     * user/deleteAccount; the Int argument picks this one.
     */
    @DELETE("accounts/{id}")
    suspend fun deleteAccount(@Path("id") id: Int): ApiResponse<Unit>

    @GET("accounts/summary")
    suspend fun accountsSummary(): ApiResponse<AccountSummaryDto>

    // ── Transactions ──
    @GET("transactions")
    suspend fun listTransactions(
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 20,
        @Query("type") type: String? = null,
        @Query("startDate") startDate: Long? = null,
        @Query("endDate") endDate: Long? = null,
    ): ApiResponse<TransactionListResponse>

    @GET("transactions/{id}")
    suspend fun getTransaction(@Path("id") id: Int): ApiResponse<TransactionDto>

    @POST("transactions")
    suspend fun addTransaction(@Body body: TransactionCreateRequest): ApiResponse<TransactionDto>

    /**
     * Create and update share TransactionCreateRequest, so a field added for one is sent by the
     * other too. Update also carries the id in the path.
     */
    @PUT("transactions/{id}")
    suspend fun updateTransaction(@Path("id") id: Int, @Body body: TransactionCreateRequest): ApiResponse<TransactionDto>

    @DELETE("transactions/{id}")
    suspend fun deleteTransaction(@Path("id") id: Int): ApiResponse<Unit>

    // ── Stats ──
    @GET("stats/overview")
    suspend fun statsOverview(@Query("period") period: String = "month", @Query("date") date: String? = null): ApiResponse<StatsOverviewResponse>

    /**
     * Uses the same period default as statsOverview, plus a type defaulting to expense. A null
     * date is dropped from the query.
     */
    @GET("stats/categories")
    suspend fun statsByCategory(
        @Query("period") period: String = "month",
        @Query("type") type: String = "expense",
        @Query("date") date: String? = null,
    ): ApiResponse<List<CategoryStatDto>>

    /**
     * Unlike the other period-based stats calls, this one takes no date, so the range comes only
     * from period.
     */
    @GET("stats/trend")
    suspend fun statsTrend(
        @Query("period") period: String = "month",
        @Query("type") type: String = "expense"
    ): ApiResponse<List<TrendPointDto>>

    // ── 储蓄计划 ──
    @GET("budget")
    suspend fun getBudget(@Query("month") month: String): ApiResponse<BudgetDto>

    @POST("budget")
    suspend fun saveBudget(@Body body: BudgetDto): ApiResponse<BudgetDto>

    // 年度分类预算
    @GET("budget/annual")
    suspend fun getAnnualBudget(@Query("year") year: Int): ApiResponse<AnnualBudgetResponse>

    // ── 分类预算 ──
    @GET("budget/categories")
    suspend fun getCategoryBudgets(@Query("month") month: String): ApiResponse<CategoryBudgetListResponse>

    @POST("budget/categories")
    suspend fun saveCategoryBudget(@Body body: CategoryBudgetSaveRequest): ApiResponse<CategoryBudgetSaveResponse>

    /**
     * Batch form of saveCategoryBudget with its own request and response types, so several
     * category budgets are saved in one call.
     */
    @POST("budget/categories/batch")
    suspend fun saveCategoryBudgetBatch(@Body body: CategoryBudgetBatchRequest): ApiResponse<CategoryBudgetBatchResponse>

    // 净资产 & 月度收支趋势
    @GET("stats/netAsset")
    suspend fun statsNetAsset(@Query("months") months: Int = 6): ApiResponse<List<NetAssetPointDto>>

    /**
     * Returns the same NetAssetPointDto list type as statsNetAsset, and months defaults to 6 here
     * as well.
     */
    @GET("stats/trendMonthly")
    suspend fun statsTrendMonthly(
        @Query("type") type: String = "expense",
        @Query("months") months: Int = 6,
    ): ApiResponse<List<NetAssetPointDto>>

    // ── 固定收支 ──
    @GET("recurring")
    suspend fun listRecurring(): ApiResponse<List<RecurringDto>>

    /**
     * Save endpoints in this and the following groups post a whole DTO and get the stored DTO
     * back.
     */
    @POST("recurring")
    suspend fun saveRecurring(@Body body: RecurringDto): ApiResponse<RecurringDto>

    /**
     * Toggle calls for recurring items, debts, reimbursements and reminders send only the id. The
     * resulting state is therefore known only from the returned DTO.
     */
    @POST("recurring/toggle/{id}")
    suspend fun toggleRecurring(@Path("id") id: Int): ApiResponse<RecurringDto>

    @DELETE("recurring/{id}")
    suspend fun deleteRecurring(@Path("id") id: Int): ApiResponse<Unit>

    // ── 债务 ──
    @GET("debt")
    suspend fun listDebt(): ApiResponse<List<DebtDto>>

    @POST("debt")
    suspend fun saveDebt(@Body body: DebtDto): ApiResponse<DebtDto>

    @POST("debt/toggle/{id}")
    suspend fun toggleDebt(@Path("id") id: Int): ApiResponse<DebtDto>

    @DELETE("debt/{id}")
    suspend fun deleteDebt(@Path("id") id: Int): ApiResponse<Unit>

    // ── 应报销 ──
    @GET("reimbursement")
    suspend fun listReimbursement(): ApiResponse<List<ReimbursementDto>>

    @POST("reimbursement")
    suspend fun saveReimbursement(@Body body: ReimbursementDto): ApiResponse<ReimbursementDto>

    @POST("reimbursement/toggle/{id}")
    suspend fun toggleReimbursement(@Path("id") id: Int): ApiResponse<ReimbursementDto>

    @DELETE("reimbursement/{id}")
    suspend fun deleteReimbursement(@Path("id") id: Int): ApiResponse<Unit>

    // ── 提醒 ──
    @GET("reminders")
    suspend fun listReminders(): ApiResponse<List<ReminderDto>>

    @POST("reminders")
    suspend fun saveReminder(@Body body: ReminderDto): ApiResponse<ReminderDto>

    @POST("reminders/toggle/{id}")
    suspend fun toggleReminder(@Path("id") id: Int): ApiResponse<ReminderDto>

    @DELETE("reminders/{id}")
    suspend fun deleteReminder(@Path("id") id: Int): ApiResponse<Unit>

    // ── 小票上传 ──
    // 复用 AvatarUploadResponse
    @Multipart
    @POST("upload/receipt")
    suspend fun uploadReceipt(@Part file: MultipartBody.Part): ApiResponse<AvatarUploadResponse>

    // ── 用户配置 ──
    @PUT("user/profile")
    suspend fun updateProfile(@Body body: Map<String, String>): ApiResponse<UserDto>

    // 头像上传
    @Multipart
    @POST("upload/avatar")
    suspend fun uploadAvatar(@Part file: MultipartBody.Part): ApiResponse<AvatarUploadResponse>

    // 注销账号
    @POST("user/deleteAccount")
    suspend fun deleteAccount(): ApiResponse<DeleteAccountResponse>

    /**
     * Returns the same UserDto type that updateProfile returns. That call sends a plain string
     * map, so every profile value goes out as a JSON string.
     */
    @GET("user/profile")
    suspend fun profile(): ApiResponse<UserDto>

    // ── 帮助中心 / 反馈 / 协议 ──
    // Q&A 文章
    @GET("help/articles")
    suspend fun helpArticles(): ApiResponse<HelpArticlesResponse>

    // 提交意见反馈
    @POST("feedback/submit")
    suspend fun submitFeedback(@Body body: FeedbackRequest): ApiResponse<Map<String, Int>>

    // 我的反馈列表
    @GET("feedback/my")
    suspend fun myFeedback(): ApiResponse<FeedbackListResponse>

    // 用户协议 / 隐私协议
    @GET("legal/{type}")
    suspend fun getLegalDoc(@Path("type") type: String): ApiResponse<LegalDocDto>
}
