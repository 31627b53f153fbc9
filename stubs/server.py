# Stand-in for the app's REST server: serves the paths of data/remote/ApiService.kt (plus the
# legal HTML pages, uploaded files and the currency rates feed) from memory. Standard library only.
# Start: python3 stubs/server.py [--port N]   (or env CIRCLE_STUB_PORT; default 8765)
import argparse
import calendar
import html
import json
import mimetypes
import os
import random
import re
import secrets
import threading
import time
import traceback
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "server-data.json"), encoding="utf-8"))
SMS_EXPIRE = 300
GRACE = 48 * 3600
PORT = 8765
LOCK = threading.Lock()

users, phones, tokens, sms, files = {}, {}, {}, {}, {}
_ids = {}


def next_id(kind):
    _ids[kind] = _ids.get(kind, 0) + 1
    return _ids[kind]


class ApiError(Exception):
    def __init__(self, code, msg):
        super().__init__(msg)
        self.code, self.msg = code, msg


def fail(msg, code=1):
    raise ApiError(code, msg)


# ── small helpers ──
def r2(x):
    return round(float(x) + 0.0, 2)


def num(v, default=0.0):
    try:
        return float(v)
    except (TypeError, ValueError):
        return default


def to_int(v, default=0):
    try:
        return int(v)
    except (TypeError, ValueError):
        try:
            return int(float(v))
        except (TypeError, ValueError):
            return default


def s(v, default=""):
    return default if v is None else str(v)


def now_str(t=None):
    return time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(time.time() if t is None else t))


def cur_month():
    return time.strftime("%Y-%m")


def parse_month(v):
    v = (v or "").strip() or cur_month()
    m = re.match(r"^(\d{4})-(\d{1,2})", v)
    if not m or not 1 <= int(m.group(2)) <= 12:
        fail("月份格式错误,应为 yyyy-MM")
    return "%04d-%02d" % (int(m.group(1)), int(m.group(2)))


def month_range(month):
    y, m = int(month[:4]), int(month[5:7])
    start = time.mktime((y, m, 1, 0, 0, 0, 0, 0, -1))
    ny, nm = (y + 1, 1) if m == 12 else (y, m + 1)
    return int(start), int(time.mktime((ny, nm, 1, 0, 0, 0, 0, 0, -1))) - 1


def shift_month(month, delta):
    y, m = int(month[:4]), int(month[5:7]) - 1 + delta
    return "%04d-%02d" % (y + m // 12, m % 12 + 1)


def month_of(ts):
    return time.strftime("%Y-%m", time.localtime(ts))


# ── users ──
def seed_categories(u):
    for typ in ("expense", "income"):
        for i, c in enumerate(DATA["default_categories"][typ]):
            cid = next_id("category")
            u["cats"][cid] = {"id": cid, "name": c["name"], "icon": c.get("icon", "more_horiz"),
                              "color": c.get("color", "#009689"), "type": typ, "sort": i,
                              "icon_emoji": c.get("icon_emoji")}


def create_user(phone, nickname):
    uid = next_id("user")
    u = {"id": uid, "phone": phone, "nickname": nickname or "用户" + phone[-4:], "avatar": None,
         "gender": "", "birthday": "", "region": "", "job": "", "signature": "", "grace_until": None,
         "cats": {}, "accounts": {}, "txs": {}, "budgets": {}, "cat_budgets": {},
         "records": {"recurring": {}, "debt": {}, "reimbursement": {}, "reminders": {}},
         "feedback": [], "devices": {}}
    seed_categories(u)
    users[uid] = u
    phones[phone] = uid
    return u


def user_by_phone(phone):
    """The live user for a phone; a user past the deletion grace period is purged here."""
    u = users.get(phones.get(phone))
    if u and u["grace_until"] and time.time() > u["grace_until"]:
        del users[u["id"]], phones[phone]
        for t in [t for t, uid in tokens.items() if uid == u["id"]]:
            del tokens[t]
        return None
    return u


def user_dto(u):
    d = {k: u[k] for k in ("id", "nickname", "avatar", "phone", "gender", "birthday", "region", "job", "signature")}
    d["avatar"] = u["avatar"] or None
    return d


def login_resp(u, restored=False):
    tok = secrets.token_hex(24)
    tokens[tok] = u["id"]
    return {"token": tok, "user": user_dto(u), "restore_deletion": restored}


def check_phone(phone):
    if not re.fullmatch(r"\d{11}", phone):
        fail("请输入正确的11位手机号")


def check_code(phone, code):
    rv = DATA["reviewer"]
    if phone == rv["phone"] and code == rv["code"]:
        return
    e = sms.get(phone)
    if not code or not e or e["code"] != code or time.time() > e["exp"]:
        fail("验证码错误或已过期")


# ── auth ──
def h_sms_code(c):
    phone = s(c.body.get("phone")).strip()
    check_phone(phone)
    rv = DATA["reviewer"]
    code = rv["code"] if phone == rv["phone"] else "%06d" % random.randint(0, 999999)
    sms[phone] = {"code": code, "exp": time.time() + SMS_EXPIRE}
    return {"code": code, "expire": SMS_EXPIRE, "debug": "true",
            "notice": "短信通道未接入,验证码直接返回,仅供开发调试使用"}


def h_login_code(c):
    phone, code = s(c.body.get("phone")).strip(), s(c.body.get("code")).strip()
    check_phone(phone)
    check_code(phone, code)
    u = user_by_phone(phone)
    if not u:
        fail("该手机号未注册,请先注册")
    sms.pop(phone, None)
    restored = bool(u["grace_until"])
    u["grace_until"] = None
    return login_resp(u, restored)


def h_register(c):
    phone, code = s(c.body.get("phone")).strip(), s(c.body.get("code")).strip()
    check_phone(phone)
    if user_by_phone(phone):
        fail("该手机号已注册,请直接登录")
    check_code(phone, code)
    nickname = s(c.body.get("nickname")).strip()
    if len(nickname) > 20:
        fail("昵称不能超过20个字")
    sms.pop(phone, None)
    return login_resp(create_user(phone, nickname))


def h_login_password(c):
    fail("暂不支持密码登录,请使用验证码登录")


def h_logout(c):
    tokens.pop(c.token, None)


# ── user ──
PROFILE_FIELDS = ("nickname", "avatar", "gender", "birthday", "region", "job", "signature")


def h_profile(c):
    return user_dto(c.user)


def h_profile_put(c):
    u = c.user
    for k in PROFILE_FIELDS:
        if k in c.body:
            v = s(c.body[k]).strip()
            if k == "nickname" and not v:
                fail("昵称不能为空")
            u[k] = v
    return user_dto(u)


def h_delete_account(c):
    u = c.user
    u["grace_until"] = time.time() + GRACE
    for t in [t for t, uid in tokens.items() if uid == u["id"]]:
        del tokens[t]
    return {"grace_until": now_str(u["grace_until"]), "in_grace": True}


# ── uploads ──
def parse_multipart(ctype, body):
    m = re.search(r'boundary="?([^";]+)"?', ctype or "")
    if not m:
        fail("请使用 multipart/form-data 上传")
    found = []
    for part in body.split(b"--" + m.group(1).encode()):
        head, sep, data = part.partition(b"\r\n\r\n")
        head = head.decode("utf-8", "replace")
        if not sep or "content-disposition" not in head.lower():
            continue
        if data.endswith(b"\r\n"):
            data = data[:-2]
        fn = re.search(r'filename="([^"]*)"', head)
        mt = re.search(r"content-type:\s*([^\r\n;]+)", head, re.I)
        found.append(((fn.group(1) if fn else ""), (mt.group(1).strip().lower() if mt else ""), data, bool(fn)))
    if not found:
        fail("未找到上传的文件")
    return [f for f in found if f[3]][0][:3] if any(f[3] for f in found) else found[0][:3]


def h_upload(c):
    name, mime, data = parse_multipart(c.headers.get("Content-Type"), c.raw)
    if not data:
        fail("文件为空")
    if len(data) > 10 * 1024 * 1024:
        fail("文件不能超过10MB")
    ext = os.path.splitext(name)[1].lower().lstrip(".")
    if not mime or mime == "application/octet-stream":
        mime = mimetypes.guess_type(name)[0] or "application/octet-stream"
    if not ext:
        ext = (mimetypes.guess_extension(mime) or ".bin").lstrip(".")
    if not re.fullmatch(r"[a-z0-9]{1,8}", ext):
        ext = "bin"
    fname = "%s.%s" % (secrets.token_hex(8), ext)
    files[fname] = (mime, data)
    return {"url": "http://127.0.0.1:%d/files/%s" % (PORT, fname), "size": len(data), "mime": mime}


# ── categories ──
def cat_dto(cat):
    return {k: cat[k] for k in ("id", "name", "icon", "color", "type", "sort", "icon_emoji")}


def sorted_cats(u, typ="all"):
    cs = [x for x in u["cats"].values() if typ in ("all", "", None) or x["type"] == typ]
    return sorted(cs, key=lambda x: (x["sort"], x["id"]))


def cat_from_body(b):
    name = s(b.get("name")).strip()
    if not name:
        fail("请填写分类名称")
    typ = s(b.get("type"), "expense")
    if typ not in ("expense", "income"):
        fail("分类类型错误")
    emoji = b.get("icon_emoji")
    return {"name": name, "icon": s(b.get("icon"), "more_horiz"), "color": s(b.get("color"), "#009689"),
            "type": typ, "sort": to_int(b.get("sort")), "icon_emoji": None if emoji is None else str(emoji)}


def get_cat(c):
    cat = c.user["cats"].get(to_int(c.args[0]))
    if not cat:
        fail("分类不存在")
    return cat


def h_cats(c):
    typ = c.q("type", "all")
    if typ not in ("all", "expense", "income"):
        fail("类型错误")
    return [cat_dto(x) for x in sorted_cats(c.user, typ)]


def h_cat_add(c):
    cat = cat_from_body(c.body)
    cat["id"] = next_id("category")
    if "sort" not in c.body:
        cat["sort"] = max([x["sort"] for x in c.user["cats"].values()] or [-1]) + 1
    c.user["cats"][cat["id"]] = cat
    return cat_dto(cat)


def h_cat_put(c):
    cat = get_cat(c)
    cat.update(cat_from_body(c.body), sort=cat["sort"])  # the order is set by categories/sort alone
    return cat_dto(cat)


def h_cat_del(c):
    cat = get_cat(c)
    del c.user["cats"][cat["id"]]
    for bs in c.user["cat_budgets"].values():
        bs.pop(cat["id"], None)


def h_cat_sort(c):
    ids = c.body.get("ids")
    if not isinstance(ids, list):
        fail("参数错误")
    order = [to_int(i) for i in ids]
    rest = [x["id"] for x in sorted_cats(c.user) if x["id"] not in order]
    for i, cid in enumerate([i for i in order if i in c.user["cats"]] + rest):
        c.user["cats"][cid]["sort"] = i


# ── accounts ──
def acc_dto(a):
    return {k: a[k] for k in ("id", "name", "type", "balance", "icon", "color")}


def acc_from_body(b):
    name = s(b.get("name")).strip()
    if not name:
        fail("请填写账户名称")
    return {"name": name, "type": s(b.get("type"), "cash") or "cash", "balance": r2(num(b.get("balance"))),
            "icon": s(b.get("icon"), "wallet"), "color": s(b.get("color"), "#009689")}


def get_acc(c):
    a = c.user["accounts"].get(to_int(c.args[0]))
    if not a:
        fail("账户不存在")
    return a


def h_accs(c):
    return [acc_dto(a) for a in sorted(c.user["accounts"].values(), key=lambda a: a["id"])]


def h_acc_add(c):
    a = acc_from_body(c.body)
    a["id"] = next_id("account")
    c.user["accounts"][a["id"]] = a
    return acc_dto(a)


def h_acc_put(c):
    a = get_acc(c)
    a.update(acc_from_body(c.body))
    return acc_dto(a)


def h_acc_del(c):
    del c.user["accounts"][get_acc(c)["id"]]


def summarize(u, balances):
    assets = liab = 0.0
    for aid, a in u["accounts"].items():
        bal = balances[aid]
        if a["type"] != "credit":
            assets += max(bal, 0.0)
        elif bal < 0:
            liab += -bal
    return r2(assets), r2(liab), r2(assets - liab)


def h_acc_summary(c):
    u = c.user
    a, l, n = summarize(u, {aid: x["balance"] for aid, x in u["accounts"].items()})
    return {"totalAsset": a, "totalLiability": l, "netAsset": n}


# ── transactions ──
def effects(tx):
    """(account id, balance delta) pairs a transaction applies."""
    amt = tx["amount"]
    if tx["type"] == "expense":
        return [(tx["accountId"], -amt)]
    if tx["type"] == "income":
        return [(tx["accountId"], amt)]
    return [(tx["accountId"], -amt), (tx["toAccountId"], amt)]


def apply_tx(u, tx, sign):
    for aid, d in effects(tx):
        a = u["accounts"].get(aid)
        if aid and a:
            a["balance"] = r2(a["balance"] + sign * d)


def tx_from_body(u, b):
    typ = s(b.get("type"), "expense")
    if typ not in ("expense", "income", "transfer"):
        fail("交易类型错误")
    amount = r2(num(b.get("amount")))
    if amount <= 0:
        fail("金额必须大于0")
    aid = to_int(b.get("accountId"))
    to_aid = to_int(b.get("toAccountId")) if typ == "transfer" else 0
    cid = to_int(b.get("categoryId"))
    if typ == "transfer":
        if aid == to_aid:
            fail("源账户与目标账户不能相同")
        if aid not in u["accounts"] or to_aid not in u["accounts"]:
            fail("账户不存在")
    elif aid and aid not in u["accounts"]:
        fail("账户不存在")
    if cid and cid not in u["cats"]:
        fail("分类不存在")
    date = to_int(b.get("date"), 0) or int(time.time())
    return {"type": typ, "amount": amount, "categoryId": cid, "note": s(b.get("note")),
            "date": date, "accountId": aid, "toAccountId": to_aid,
            "accountName": s(b.get("accountName"))}


def tx_dto(u, tx):
    cat = u["cats"].get(tx["categoryId"])
    acc = u["accounts"].get(tx["accountId"])
    to = u["accounts"].get(tx["toAccountId"])
    if cat:
        cname = cat["name"]
    else:
        cname = "转账" if tx["type"] == "transfer" else "未分类"
    return {"id": tx["id"], "amount": tx["amount"], "type": tx["type"], "categoryId": tx["categoryId"],
            "categoryName": cname, "categoryIcon": cat["icon"] if cat else "",
            "categoryIconEmoji": (cat["icon_emoji"] or "") if cat else "",
            "categoryColor": cat["color"] if cat else "#F97316", "note": tx["note"], "date": tx["date"],
            "accountId": tx["accountId"], "accountName": acc["name"] if acc else (tx["accountName"] or None),
            "accountType": acc["type"] if acc else "", "toAccountId": tx["toAccountId"],
            "toAccountName": to["name"] if to else ""}


def get_tx(c):
    tx = c.user["txs"].get(to_int(c.args[0]))
    if not tx:
        fail("账单不存在")
    return tx


def h_txs(c):
    u = c.user
    page, size = max(1, to_int(c.q("page"), 1)), min(100, max(1, to_int(c.q("pageSize"), 20)))
    typ = c.q("type", "")
    start, end = to_int(c.q("startDate"), None), to_int(c.q("endDate"), None)
    lst = [t for t in u["txs"].values() if (typ in ("", "all") or t["type"] == typ)
           and (start is None or t["date"] >= start) and (end is None or t["date"] <= end)]
    lst.sort(key=lambda t: (t["date"], t["id"]), reverse=True)
    return {"list": [tx_dto(u, t) for t in lst[(page - 1) * size: page * size]],
            "total": len(lst), "page": page, "pageSize": size}


def h_tx_get(c):
    return tx_dto(c.user, get_tx(c))


def add_tx(u, body):
    tx = tx_from_body(u, body)
    tx["id"] = next_id("tx")
    u["txs"][tx["id"]] = tx
    apply_tx(u, tx, 1)
    return tx


def h_tx_add(c):
    return tx_dto(c.user, add_tx(c.user, c.body))


def h_tx_put(c):
    u, old = c.user, get_tx(c)
    new = tx_from_body(u, c.body)
    apply_tx(u, old, -1)
    old.update(new)
    apply_tx(u, old, 1)
    return tx_dto(u, old)


def h_tx_del(c):
    tx = get_tx(c)
    apply_tx(c.user, tx, -1)
    del c.user["txs"][tx["id"]]


# ── stats ──
def sum_type(u, typ, start, end, cid=None):
    return r2(sum(t["amount"] for t in u["txs"].values() if t["type"] == typ and start <= t["date"] <= end
                  and (cid is None or t["categoryId"] == cid)))


def check_type(typ):
    if typ not in ("expense", "income"):
        fail("类型错误")
    return typ


def cat_stats(u, typ, month):
    start, end = month_range(month)
    by = {}
    for t in u["txs"].values():
        if t["type"] == typ and start <= t["date"] <= end:
            by[t["categoryId"]] = by.get(t["categoryId"], 0.0) + t["amount"]
    out = []
    for cid, amt in by.items():
        cat = u["cats"].get(cid)
        out.append({"categoryId": cid, "name": cat["name"] if cat else "未分类", "amount": r2(amt),
                    "color": cat["color"] if cat else "#94A3B8"})
    return sorted(out, key=lambda x: (-x["amount"], x["categoryId"]))


def month_budget(u, month):
    total = sum(u["cat_budgets"].get(month, {}).values())
    return r2(total if total > 0 else u["budgets"].get(month, 0.0))


def mom(cur, prev):
    return r2((cur - prev) / prev * 100) if prev else 0.0


def h_overview(c):
    u, month = c.user, parse_month(c.q("date"))
    prev = shift_month(month, -1)
    s0, e0 = month_range(month)
    s1, e1 = month_range(prev)
    inc, exp = sum_type(u, "income", s0, e0), sum_type(u, "expense", s0, e0)
    pinc, pexp = sum_type(u, "income", s1, e1), sum_type(u, "expense", s1, e1)
    return {"summary": {"month": month, "expense": exp, "income": inc, "budget": month_budget(u, month),
                        "used": exp, "prevIncome": pinc, "prevExpense": pexp,
                        "momIncome": mom(inc, pinc), "momExpense": mom(exp, pexp)},
            "distribution": cat_stats(u, "expense", month)}


def h_stat_cats(c):
    return cat_stats(c.user, check_type(c.q("type", "expense")), parse_month(c.q("date")))


def h_trend(c):
    typ, month = check_type(c.q("type", "expense")), cur_month()
    y, m = int(month[:4]), int(month[5:7])
    out = []
    for d in range(1, calendar.monthrange(y, m)[1] + 1):
        start = int(time.mktime((y, m, d, 0, 0, 0, 0, 0, -1)))
        end = int(time.mktime((y, m, d + 1, 0, 0, 0, 0, 0, -1))) - 1
        out.append({"date": "%s-%02d" % (month, d), "amount": sum_type(c.user, typ, start, end)})
    return out


def months_back(c):
    n = min(36, max(1, to_int(c.q("months"), 6)))
    return [shift_month(cur_month(), -i) for i in range(n - 1, -1, -1)]


def h_net_asset(c):
    u, out = c.user, []
    for month in months_back(c):
        end = month_range(month)[1]
        bal = {aid: a["balance"] for aid, a in u["accounts"].items()}
        for t in u["txs"].values():
            if t["date"] > end:
                for aid, d in effects(t):
                    if aid in bal:
                        bal[aid] -= d
        out.append({"month": month, "value": summarize(u, bal)[2]})
    return out


def h_trend_monthly(c):
    typ = check_type(c.q("type", "expense"))
    return [{"month": m, "value": sum_type(c.user, typ, *month_range(m))} for m in months_back(c)]


# ── budgets ──
def h_budget(c):
    month = parse_month(c.q("month"))
    return {"month": month, "amount": r2(c.user["budgets"].get(month, 0.0))}


def h_budget_save(c):
    month, amt = parse_month(s(c.body.get("month"))), r2(num(c.body.get("amount")))
    if amt < 0:
        fail("预算金额不能为负数")
    if amt > 0:
        c.user["budgets"][month] = amt
    else:
        c.user["budgets"].pop(month, None)
    return {"month": month, "amount": amt}


def h_budget_annual(c):
    u, year = c.user, to_int(c.q("year"), 0) or time.localtime().tm_year
    if not 1970 <= year <= 9999:
        fail("年份错误")
    months = [{"month": "%04d-%02d" % (year, m), "amount": month_budget(u, "%04d-%02d" % (year, m))}
              for m in range(1, 13)]
    now = time.localtime()
    upto = 12 if year < now.tm_year else (now.tm_mon if year == now.tm_year else 0)
    return {"year": year, "months": months, "ytd": r2(sum(x["amount"] for x in months[:upto])),
            "annual": r2(sum(x["amount"] for x in months))}


def cat_budget_total(u, month):
    return r2(sum(u["cat_budgets"].get(month, {}).values()))


def h_cat_budgets(c):
    u, month = c.user, parse_month(c.q("month"))
    start, end = month_range(month)
    bs = u["cat_budgets"].get(month, {})
    lst = [{"category_id": x["id"], "category_name": x["name"], "icon": x["icon"],
            "icon_emoji": x["icon_emoji"] or "", "color": x["color"], "amount": r2(bs.get(x["id"], 0.0)),
            "used": sum_type(u, "expense", start, end, x["id"])} for x in sorted_cats(u, "expense")]
    return {"month": month, "list": lst, "total": r2(sum(x["amount"] for x in lst)),
            "count": sum(1 for x in lst if x["amount"] > 0)}


def budget_item(u, item):
    cid, amt = to_int(item.get("category_id")), r2(num(item.get("amount")))
    cat = u["cats"].get(cid)
    if not cat or cat["type"] != "expense":
        fail("分类不存在")
    if amt < 0:
        fail("预算金额不能为负数")
    return cid, amt


def h_cat_budget_save(c):
    u, month = c.user, parse_month(s(c.body.get("month")))
    cid, amt = budget_item(u, c.body)
    bs = u["cat_budgets"].setdefault(month, {})
    if amt > 0:
        bs[cid] = amt
    else:
        bs.pop(cid, None)
    return {"month": month, "category_id": cid, "amount": amt, "total": cat_budget_total(u, month)}


def h_cat_budget_batch(c):
    u, month = c.user, parse_month(s(c.body.get("month")))
    items = c.body.get("items")
    if not isinstance(items, list):
        fail("参数错误")
    bs = {}
    for it in items:
        cid, amt = budget_item(u, it if isinstance(it, dict) else {})
        if amt > 0:
            bs[cid] = amt
        else:
            bs.pop(cid, None)
    u["cat_budgets"][month] = bs
    return {"month": month, "items": [{"category_id": k, "amount": v} for k, v in bs.items()],
            "total": cat_budget_total(u, month)}


# ── recurring / debt / reimbursement / reminders ──
RECORD_DEFAULTS = {
    "recurring": {"name": "", "period": "monthly", "next_date": None, "account": "", "amount": 0.0,
                  "type": "expense", "icon": "💰", "color": "#009689", "enabled": 1},
    "debt": {"direction": "lent", "person_name": "", "contact": "", "amount": 0.0, "lent_at": "",
             "deadline": "", "note": "", "settled": 0, "enabled": 1},
    "reimbursement": {"title": "", "amount": 0.0, "occurred_at": "", "deadline": "", "project": "",
                      "note": "", "receipt_url": "", "status": "pending", "enabled": 1},
    "reminders": {"enabled": 1},
}


def step_date(d, period):
    """The date one period after d (a time.struct_time); a month's last day is kept within the month."""
    y, m, day = d.tm_year, d.tm_mon, d.tm_mday
    if period in ("daily", "weekly"):
        return time.localtime(time.mktime((y, m, day + (1 if period == "daily" else 7), 12, 0, 0, 0, 0, -1)))
    y, m = (y + 1, m) if period == "yearly" else (y + m // 12, m % 12 + 1)
    return time.localtime(time.mktime((y, m, min(day, calendar.monthrange(y, m)[1]), 12, 0, 0, 0, 0, -1)))


def record_due_recurring(u):
    """Records each enabled recurring bill whose next_date is today or earlier, moving next_date on."""
    today = time.strftime("%Y-%m-%d")
    for rec in sorted(u["records"]["recurring"].values(), key=lambda r: r["id"]):
        if not to_int(rec.get("enabled"), 1) or rec.get("period") not in ("daily", "weekly", "monthly", "yearly"):
            continue
        try:
            due = time.strptime(s(rec.get("next_date")), "%Y-%m-%d")
        except ValueError:
            continue
        acc = next((a for a in sorted(u["accounts"].values(), key=lambda a: a["id"]) if a["name"] == rec.get("account")), None)
        cat = next((x for x in sorted_cats(u, rec.get("type")) if rec.get("icon") in (x["icon_emoji"], x["icon"])), None)
        body = {"type": rec.get("type"), "amount": rec.get("amount"), "categoryId": cat["id"] if cat else 0,
                "note": rec.get("name"), "accountId": acc["id"] if acc else 0}
        while time.strftime("%Y-%m-%d", due) <= today:
            try:  # a bill the transaction rules refuse (type, amount) is not recorded
                add_tx(u, dict(body, date=int(time.mktime(due[:3] + (0, 0, 0, 0, 0, -1)))))
            except ApiError:
                break
            due = step_date(due, rec["period"])
        rec["next_date"] = time.strftime("%Y-%m-%d", due)


def get_record(c, kind):
    rec = c.user["records"][kind].get(to_int(c.args[0]))
    if not rec:
        fail("记录不存在")
    return rec


def rec_list(kind):
    return lambda c: sorted(c.user["records"][kind].values(), key=lambda r: r["id"])


def rec_save(kind):
    def h(c):
        store, rid = c.user["records"][kind], to_int(c.body.get("id"))
        if rid and rid not in store:
            fail("记录不存在")
        if kind == "reimbursement" and not s(c.body.get("title")).strip():
            fail("请填写报销事项")
        if kind == "debt" and not s(c.body.get("person_name")).strip():
            fail("请填写对方姓名")
        rec = {"id": 0, **RECORD_DEFAULTS[kind], **c.body}
        rec["id"] = rid or next_id(kind)
        if kind in ("debt", "reimbursement"):  # RecurringDto takes a number or a string amount
            rec["amount"] = r2(num(rec.get("amount")))
        for k in ("enabled", "settled"):
            if k in rec:
                rec[k] = to_int(rec[k], RECORD_DEFAULTS[kind].get(k, 0))
        store[rec["id"]] = rec
        return rec
    return h


def rec_toggle(kind):
    def h(c):
        rec = get_record(c, kind)
        if kind == "debt":
            rec["settled"] = 0 if to_int(rec.get("settled")) else 1
        elif kind == "reimbursement":
            rec["status"] = "pending" if rec.get("status") == "paid" else "paid"
        else:
            rec["enabled"] = 0 if to_int(rec.get("enabled"), 1) else 1
        return rec
    return h


def rec_del(kind):
    def h(c):
        del c.user["records"][kind][get_record(c, kind)["id"]]
    return h


# ── help / feedback / legal / push / rates ──
def h_help(c):
    groups, upd = DATA["help"]["groups"], DATA["help"]["updated_at"]
    lst = [{"category": g["category"],
            "items": [{"id": a["id"], "category": g["category"], "question": a["question"], "answer": a["answer"],
                       "sort": i, "updated_at": upd} for i, a in enumerate(g["items"])]} for g in groups]
    return {"list": lst, "total": sum(len(g["items"]) for g in lst)}


def h_feedback_submit(c):
    content = s(c.body.get("content")).strip()
    if not content:
        fail("请填写反馈内容")
    if len(content) > 2000:
        fail("反馈内容不能超过2000字")
    fb = {"id": next_id("feedback"), "type": s(c.body.get("type"), "suggestion") or "suggestion",
          "content": content, "contact": s(c.body.get("contact")).strip(), "status": 0,
          "created_at": now_str(), "reply": None, "replied_at": None}
    c.user["feedback"].append(fb)
    return {"id": fb["id"]}


def h_feedback_my(c):
    lst = sorted(c.user["feedback"], key=lambda f: f["id"], reverse=True)
    return {"list": lst, "total": len(lst)}


def legal_doc(typ):
    d = DATA["legal"].get(typ)
    if not d:
        fail("文档不存在")
    return {"type": typ, "title": d["title"], "version": d["version"], "content": d["content"],
            "updated_at": d.get("updated_at")}


def h_legal(c):
    return legal_doc(c.args[0])


def legal_html(typ):
    d = DATA["legal"].get(typ)
    if not d:
        return 404, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>文档不存在</title></head>" \
                    "<body><p>文档不存在</p></body></html>"
    paras = "\n".join("<p>%s</p>" % html.escape(line) for line in d["content"].split("\n") if line.strip())
    return 200, ("<!DOCTYPE html>\n<html lang=\"zh-CN\"><head><meta charset=\"utf-8\">"
                 "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                 "<title>%s</title><style>body{font-family:sans-serif;line-height:1.7;padding:16px;color:#1f2937}"
                 "h1{font-size:20px}.meta{color:#6b7280;font-size:13px}</style></head><body>"
                 "<h1>%s</h1><p class=\"meta\">版本 %s · 更新于 %s</p>\n%s\n</body></html>"
                 % (html.escape(d["title"]), html.escape(d["title"]), html.escape(d["version"]),
                    html.escape(d.get("updated_at") or ""), paras))


def h_push_register(c):
    b = c.body
    rid = s(b.get("registrationId")).strip()
    if not rid:
        fail("registrationId 不能为空")
    old = c.user["devices"].get(rid)
    dev = {"device_id": old["device_id"] if old else next_id("device"), "registration_id": rid,
           "platform": s(b.get("platform"), "android") or "android",
           "app_version": s(b.get("appVersion")),
           "device_model": s(b.get("deviceModel")), "updated_at": now_str()}
    c.user["devices"][rid] = dev
    return {"device_id": dev["device_id"], "registration_id": rid, "jpush_enabled": False}


def h_push_devices(c):
    return sorted(c.user["devices"].values(), key=lambda d: d["device_id"])


def rates_for(base):
    table = DATA["currency"]["rates_per_cny"]
    if base not in table:
        return None
    return {k: round(v / table[base], 6) for k, v in table.items()}


# ── routing ──
R = []


def route(method, pattern, fn, auth=True):
    R.append((method, re.compile("^" + pattern + "$"), fn, auth))


route("POST", "auth/smsCode", h_sms_code, False)
route("POST", "auth/loginByCode", h_login_code, False)
route("POST", "auth/register", h_register, False)
route("POST", "auth/loginByPassword", h_login_password, False)
route("POST", "auth/logout", h_logout)
route("GET", "user/profile", h_profile)
route("PUT", "user/profile", h_profile_put)
route("POST", "user/deleteAccount", h_delete_account)
route("POST", "upload/(?:avatar|receipt)", h_upload)
route("GET", "categories", h_cats)
route("POST", "categories", h_cat_add)
route("POST", "categories/sort", h_cat_sort)
route("PUT", r"categories/(-?\d+)", h_cat_put)
route("DELETE", r"categories/(-?\d+)", h_cat_del)
route("GET", "accounts", h_accs)
route("POST", "accounts", h_acc_add)
route("GET", "accounts/summary", h_acc_summary)
route("PUT", r"accounts/(-?\d+)", h_acc_put)
route("DELETE", r"accounts/(-?\d+)", h_acc_del)
route("GET", "transactions", h_txs)
route("POST", "transactions", h_tx_add)
route("GET", r"transactions/(-?\d+)", h_tx_get)
route("PUT", r"transactions/(-?\d+)", h_tx_put)
route("DELETE", r"transactions/(-?\d+)", h_tx_del)
route("GET", "stats/overview", h_overview)
route("GET", "stats/categories", h_stat_cats)
route("GET", "stats/trend", h_trend)
route("GET", "stats/netAsset", h_net_asset)
route("GET", "stats/trendMonthly", h_trend_monthly)
route("GET", "budget", h_budget)
route("POST", "budget", h_budget_save)
route("GET", "budget/annual", h_budget_annual)
route("GET", "budget/categories", h_cat_budgets)
route("POST", "budget/categories", h_cat_budget_save)
route("POST", "budget/categories/batch", h_cat_budget_batch)
for _k in RECORD_DEFAULTS:
    route("GET", _k, rec_list(_k))
    route("POST", _k, rec_save(_k))
    route("POST", _k + r"/toggle/(-?\d+)", rec_toggle(_k))
    route("DELETE", _k + r"/(-?\d+)", rec_del(_k))
route("GET", "help/articles", h_help, False)
route("POST", "feedback/submit", h_feedback_submit)
route("GET", "feedback/my", h_feedback_my)
route("GET", "legal/([A-Za-z_-]+)", h_legal, False)
route("POST", "push/register", h_push_register)
route("GET", "push/devices", h_push_devices)


class Ctx:
    def __init__(self, handler, query, args, raw):
        self.headers, self.query, self.args, self.raw = handler.headers, query, args, raw
        self.body, self.user, self.token = {}, None, ""

    def q(self, name, default=None):
        v = self.query.get(name)
        return v[-1] if v else default


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "CircleStub/1.0"

    def send(self, status, body, ctype="application/json; charset=utf-8"):
        if isinstance(body, (dict, list)):
            body = json.dumps(body, ensure_ascii=False)
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def handle_any(self):
        url = urlsplit(self.path)
        path = url.path.strip("/")
        raw = self.rfile.read(to_int(self.headers.get("Content-Length"), 0)) if self.headers.get("Content-Length") else b""
        if self.command == "GET":
            if path.startswith("files/"):
                f = files.get(path[6:])
                return self.send(200, f[1], f[0]) if f else self.send(404, {"code": 404, "msg": "文件不存在"})
            if path.startswith("legal-html/"):
                return self.send(*legal_html(path[11:]), "text/html; charset=utf-8")
            m = re.fullmatch(r"rates/latest/([A-Za-z]{3})", path)
            if m:
                rates = rates_for(m.group(1).upper())
                if rates is None:
                    return self.send(404, {"result": "error", "error-type": "unsupported-code"})
                return self.send(200, {"result": "success", "base_code": m.group(1).upper(),
                                       "time_last_update_unix": DATA["currency"]["time_last_update_unix"],
                                       "rates": rates})
        for method, rx, fn, auth in R:
            m = rx.match(path)
            if m and method == self.command:
                break
        else:
            return self.send(404, {"code": 404, "msg": "接口不存在"})
        c = Ctx(self, parse_qs(url.query), m.groups(), raw)
        try:
            with LOCK:
                if auth:
                    tok = (self.headers.get("Authorization") or "").strip()
                    if tok[:7].lower() == "bearer ":
                        tok = tok[7:].strip()
                    uid = tokens.get(tok)
                    if not tok or uid not in users:
                        fail("未登录", 401)
                    c.token, c.user = tok, users[uid]
                    record_due_recurring(c.user)
                if raw and "multipart/" not in (self.headers.get("Content-Type") or ""):
                    try:
                        body = json.loads(raw.decode("utf-8"))
                    except ValueError:
                        fail("请求格式错误", 400)
                    c.body = body if isinstance(body, dict) else {}
                data = fn(c)
            self.send(200, {"code": 0, "msg": "ok", "data": data})
        except ApiError as e:
            self.send(200, {"code": e.code, "msg": e.msg, "data": None})
        except Exception:
            traceback.print_exc()
            self.send(500, {"code": 500, "msg": "服务器内部错误", "data": None})

    do_GET = do_POST = do_PUT = do_DELETE = do_HEAD = handle_any


def main():
    global PORT
    ap = argparse.ArgumentParser(description="Stand-in REST server for the Circle Account app")
    ap.add_argument("--port", type=int, default=int(os.environ.get("CIRCLE_STUB_PORT") or 8765))
    PORT = ap.parse_args().port
    rv = DATA["reviewer"]
    create_user(rv["phone"], rv.get("nickname", ""))
    srv = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
    print("Circle stub server ready on http://127.0.0.1:%d/" % PORT, flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
