// Stand-in for the app's server, for tests and the start command only. Not part of the app.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltevo.rest.organization.OrganizationDTO;
import com.taltevo.rest.organization.OrganizationTreeDTO;
import com.taltevo.rest.organization.pm.GetRequestInfoResponse;
import com.taltevo.rest.ui.user.CheckContactAdminResponse;
import com.taltevo.rest.ui.user.ListContactBySceneRespose;
import com.taltevo.rest.ui.user.SceneContactDTO;
import com.taltevo.rest.ui.user.SceneContactV2DTO;
import com.taltevo.rest.ui.user.SceneDTO;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer.ApiError;

/**
 * Companies (seed/social.json: the operator's companies, their departments and first contacts)
 * and their contacts. A contact is a person of the company by phone (contactToken); it is a user
 * once an account has that phone. Super admins manage the contacts. Applications to join a company
 * reach its super admins as notices; an approved applicant becomes a contact and gets the
 * company's scene and joins the company's chat group.
 */
public class ContactEndpoints implements StandInServer.Endpoints {

    private static final int ERR_PHONE_EXISTS = 100010;

    private StandInServer server;
    private final Map<Long, Company> companies = new LinkedHashMap<>();
    private long nextDetailId = 1;

    private static class Person {
        long detailId;
        String name;
        String phone;
        List<Long> departmentIds = new ArrayList<>();
        List<Long> jobPositionIds = new ArrayList<>();
        String workEmail;
        byte visibleFlag;
        boolean superAdmin;
        /** The day they became a contact; null for the operator's first contacts (seed), there before any day. */
        LocalDate joined = LocalDate.now();
    }

    private static class Application {
        byte status = 1;
        String name;
    }

    private static class Company {
        JsonObject info;
        final Map<Long, String> departments = new LinkedHashMap<>();
        final Map<Long, Long> parents = new LinkedHashMap<>();
        final List<Person> people = new ArrayList<>();
        final Map<Long, Application> applications = new LinkedHashMap<>();

        long id() {
            return info.get("id").getAsLong();
        }
    }

    @Override
    public void register(StandInServer server) {
        this.server = server;
        for (JsonElement e : server.seed("social").getAsJsonArray("companies")) {
            JsonObject c = e.getAsJsonObject();
            Company company = new Company();
            company.info = c;
            for (JsonElement d : c.getAsJsonArray("departments")) {
                JsonObject dep = d.getAsJsonObject();
                company.departments.put(dep.get("id").getAsLong(), dep.get("name").getAsString());
                company.parents.put(dep.get("id").getAsLong(), dep.has("parentId") ? dep.get("parentId").getAsLong() : company.id());
            }
            for (JsonElement p : c.getAsJsonArray("contacts")) {
                JsonObject contact = p.getAsJsonObject();
                Person person = person(company, contact.get("name").getAsString(), contact.get("phone").getAsString());
                person.joined = null;
                for (JsonElement d : contact.getAsJsonArray("departments")) {
                    person.departmentIds.add(d.getAsLong());
                }
                person.superAdmin = contact.has("superAdmin") && contact.get("superAdmin").getAsBoolean();
            }
            companies.put(company.id(), company);
        }
        server.on("/ui/user/listContactsByScene", this::listContacts);
        server.on("/org/listAllTreeOrganizations", c -> {
            c.user();
            Company company = company(c.param("organizationId"));
            return tree(company, company.id());
        });
        server.on("/org/getContactTopDepartment", c -> {
            c.user();
            Company company = company(c.param("organizationId"));
            return organization(company, company.id());
        });
        server.on("/ui/user/checkContactAdmin", c -> {
            Account account = c.user();
            Person me = byPhone(company(c.param("organizationId")), account.phone);
            return server.make(CheckContactAdminResponse.class, "isAdmin", me != null && me.superAdmin ? 1 : 0);
        });
        server.on("/ui/user/getRelevantContactInfo", c -> {
            Account account = c.user();
            Company company = company(c.param("organizationId"));
            if (c.param("detailId") == null) {
                Person me = byPhone(company, account.phone);
                if (me == null) {
                    throw new ApiError(CoreEndpoints.ERR_ACCOUNT, "不是公司成员");
                }
                return contactInfo(company, me);
            }
            return contactInfo(company, byDetailId(company, Long.parseLong(c.param("detailId"))));
        });
        server.on("/ui/user/getContactInfoByUserId", c -> {
            c.user();
            Company company = company(c.param("organizationId"));
            Account user = server.part(CoreEndpoints.class).account(Long.parseLong(c.param("userId")));
            Person person = user == null ? null : byPhone(company, user.phone);
            if (person == null) {
                throw new ApiError(CoreEndpoints.ERR_ACCOUNT, "不是公司成员");
            }
            return contactInfo(company, person);
        });
        server.on("/org/verifyPersonnelByPhone", c -> {
            c.user();
            Person person = byPhone(company(c.param("enterpriseId")), c.param("phone"));
            if (person != null) {
                throw new ApiError(ERR_PHONE_EXISTS, "手机号已存在");
            }
            return null;
        });
        server.on("/archives/addArchivesContact", this::addContact);
        server.on("/org/deleteOrganizationPersonnelByContactToken", c -> {
            Company company = company(c.param("organizationId"));
            requireAdmin(company, c.user());
            Person person = byPhone(company, c.param("contactToken"));
            if (person == null) {
                throw new ApiError(CoreEndpoints.ERR_INPUT, "没有这个联系人");
            }
            company.people.remove(person);
            return null;
        });
        server.on("/acl/listOrganizationSuperAdministrators", c -> {
            c.user();
            Company company = company(c.param("organizationId"));
            List<JsonObject> admins = new ArrayList<>();
            for (Person p : company.people) {
                if (p.superAdmin) {
                    admins.add(organizationContact(p));
                }
            }
            return admins;
        });
        server.on("/acl/createOrganizationSuperAdmins", c -> {
            Company company = company(c.param("organizationId"));
            requireAdmin(company, c.user());
            for (int i = 0; c.param("commands[" + i + "].contactToken") != null; i++) {
                Person person = byPhone(company, c.param("commands[" + i + "].contactToken"));
                if (person == null) {
                    person = person(company, c.param("commands[" + i + "].contactName"), c.param("commands[" + i + "].contactToken"));
                }
                person.superAdmin = true;
            }
            return null;
        });
        server.on("/acl/deleteOrganizationSuperAdministrators", c -> {
            Company company = company(c.param("organizationId"));
            requireAdmin(company, c.user());
            Person person = byPhone(company, c.param("contactToken"));
            if (person != null) {
                person.superAdmin = false;
            }
            return null;
        });
        server.on("/acl/transferOrganizationSuperAdmin", c -> {
            Account account = c.user();
            Company company = company(c.param("organizationId"));
            requireAdmin(company, account);
            Person to = byPhone(company, c.param("newContactToken"));
            if (to == null) {
                throw new ApiError(CoreEndpoints.ERR_INPUT, "没有这个联系人");
            }
            to.superAdmin = true;
            byPhone(company, account.phone).superAdmin = false;
            return null;
        });
        server.on("/org/applyForEnterpriseContact", this::apply);
        server.on("/contact/approveContact", c -> decide(c, true));
        server.on("/contact/rejectContact", c -> decide(c, false));
        server.on("/contact/leave", this::leave);
    }

    /** Gives every account that is a contact of a company that company's scene (as a log on would find it). */
    public synchronized void linkScenes() {
        for (Company company : companies.values()) {
            for (Person p : company.people) {
                Account account = server.part(CoreEndpoints.class).account(p.phone);
                if (account != null) {
                    addScene(company, account);
                }
            }
        }
    }

    /** The day the user became a contact of the company (null: one of its first contacts, or none). */
    public synchronized LocalDate joined(String companyId, Account account) {
        Company company = companyId == null ? null : companies.get(Long.valueOf(companyId));
        Person p = company == null ? null : byPhone(company, account.phone);
        return p == null ? null : p.joined;
    }

    /** The user id of the contact with this detail id, or null while that contact has no account. */
    public synchronized Long userIdOfDetail(long detailId) {
        for (Company company : companies.values()) {
            for (Person p : company.people) {
                if (p.detailId == detailId) {
                    return userId(p);
                }
            }
        }
        return null;
    }

    private void addScene(Company company, Account account) {
        String token = "org-" + company.id();
        for (SceneDTO scene : account.scenes) {
            if (token.equals(scene.getSceneToken())) {
                return;
            }
        }
        OrganizationDTO org = organization(company, company.id());
        JsonObject content = server.gson().toJsonTree(org).getAsJsonObject();
        content.addProperty("groupId", server.part(GroupEndpoints.class).companyGroup(company.id(), org.getName(), account.id));
        JsonObject community = server.part(CoreEndpoints.class).communities().get(company.info.get("communityId").getAsLong());
        account.scenes.add(server.make(SceneDTO.class, "sceneToken", token, "sceneType", "enterprise",
                "entityType", "organization", "entityContent", content.toString(),
                "name", org.getName(), "aliasName", org.getName(), "titleName", org.getName(),
                "communityId", company.info.get("communityId").getAsLong(),
                "communityName", community == null ? null : community.get("name").getAsString(),
                "communityType", community == null ? null : community.get("communityType").getAsByte()));
    }

    /** The company by its id or the id of one of its departments. */
    private Company company(String id) throws ApiError {
        Company company = null;
        try {
            for (Company each : companies.values()) {
                if (id != null && (each.id() == Long.parseLong(id) || each.departments.containsKey(Long.valueOf(id)))) {
                    company = each;
                }
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        if (company == null) {
            throw new ApiError(CoreEndpoints.ERR_INPUT, "没有这个公司");
        }
        return company;
    }

    private Person person(Company company, String name, String phone) {
        Person person = new Person();
        person.detailId = nextDetailId++;
        person.name = name;
        person.phone = phone;
        company.people.add(person);
        return person;
    }

    private static Person byPhone(Company company, String phone) {
        for (Person p : company.people) {
            if (p.phone.equals(phone)) {
                return p;
            }
        }
        return null;
    }

    private static Person byDetailId(Company company, long detailId) throws ApiError {
        for (Person p : company.people) {
            if (p.detailId == detailId) {
                return p;
            }
        }
        throw new ApiError(CoreEndpoints.ERR_INPUT, "没有这个联系人");
    }

    private void requireAdmin(Company company, Account account) throws ApiError {
        Person me = byPhone(company, account.phone);
        if (me == null || !me.superAdmin) {
            throw new ApiError(GroupEndpoints.ERR_STATE, "没有权限");
        }
    }

    private Long userId(Person p) {
        Account account = server.part(CoreEndpoints.class).account(p.phone);
        return account == null ? null : account.id;
    }

    /** Whether the department (or the company itself) is d or lies under it. */
    private static boolean under(Company company, long department, long d) {
        for (Long at = department; at != null; at = company.parents.get(at)) {
            if (at == d) {
                return true;
            }
        }
        return false;
    }

    private synchronized Object listContacts(Call c) throws ApiError {
        c.user();
        String scene = c.param("sceneToken");
        Company company = company(c.param("organizationId") != null ? c.param("organizationId")
                : scene != null && scene.startsWith("org-") ? scene.substring(4) : null);
        long department = c.param("organizationId") == null ? company.id() : Long.parseLong(c.param("organizationId"));
        List<SceneContactDTO> contacts = new ArrayList<>();
        for (Person p : company.people) {
            boolean inDepartment = department == company.id();
            for (Long d : p.departmentIds) {
                inDepartment |= under(company, d, department);
            }
            if (!inDepartment || ("1".equals(c.param("isSignedup")) && userId(p) == null)) {
                continue;
            }
            Account account = userId(p) == null ? null : server.part(CoreEndpoints.class).account(p.phone);
            contacts.add(server.make(SceneContactDTO.class, "contactId", p.detailId, "detailId", p.detailId,
                    "userId", userId(p), "contactName", p.name, "contactPhone", p.phone,
                    "contactAvatar", account == null ? null : server.part(MessagingEndpoints.class).userInfo(account).getAvatarUrl(),
                    "departmentName", p.departmentIds.isEmpty() ? null : company.departments.get(p.departmentIds.get(0)),
                    "visibleFlag", p.visibleFlag, "isAdmin", p.superAdmin ? 1 : 0));
        }
        return server.make(ListContactBySceneRespose.class, "contacts", contacts);
    }

    private OrganizationTreeDTO tree(Company company, long id) {
        List<OrganizationTreeDTO> children = new ArrayList<>();
        for (Map.Entry<Long, Long> e : company.parents.entrySet()) {
            if (e.getValue() == id) {
                children.add(tree(company, e.getKey()));
            }
        }
        return server.make(OrganizationTreeDTO.class, "organizationId", id,
                "organizationName", id == company.id() ? company.info.get("name").getAsString() : company.departments.get(id),
                "parentId", id == company.id() ? 0L : company.parents.get(id), "path", path(company, id), "trees", children);
    }

    /** "/company/department/.../id", the ids from the company down to the department. */
    private static String path(Company company, long id) {
        return id == company.id() ? "/" + id : path(company, company.parents.get(id)) + "/" + id;
    }

    private OrganizationDTO organization(Company company, long id) {
        boolean root = id == company.id();
        return server.make(OrganizationDTO.class, "id", id,
                "name", root ? company.info.get("name").getAsString() : company.departments.get(id),
                "displayName", root ? company.info.get("name").getAsString() : company.departments.get(id),
                "parentId", root ? 0L : company.parents.get(id), "path", path(company, id), "memberStatus", 3,
                "directlyEnterpriseId", company.id(), "communityName", company.info.get("communityName").getAsString(),
                "communityId", company.info.get("communityId").getAsLong(), "defaultForumId", ForumEndpoints.DEFAULT_FORUM);
    }

    private SceneContactV2DTO contactInfo(Company company, Person p) {
        List<OrganizationDTO> departments = new ArrayList<>();
        for (Long d : p.departmentIds) {
            departments.add(organization(company, d));
        }
        return server.make(SceneContactV2DTO.class, "detailId", p.detailId, "userId", userId(p), "contactName", p.name,
                "contactToken", p.phone, "enterpriseName", company.info.get("name").getAsString(),
                "organizationId", company.id(), "departments", departments, "workEmail", p.workEmail,
                "visibleFlag", p.visibleFlag);
    }

    private JsonObject organizationContact(Person p) {
        JsonObject json = new JsonObject();
        json.addProperty("targetId", userId(p));
        json.addProperty("contactToken", p.phone);
        json.addProperty("contactName", p.name);
        return json;
    }

    /** A new contact, or the changed one when the phone is a contact already. */
    private synchronized Object addContact(Call c) throws ApiError {
        Company company = company(c.param("organizationId"));
        requireAdmin(company, c.user());
        String phone = c.param("contactToken");
        if (phone == null || c.param("contactName") == null) {
            throw new ApiError(CoreEndpoints.ERR_INPUT, "请填写姓名和手机号");
        }
        Person person = byPhone(company, phone);
        if (person == null) {
            person = person(company, c.param("contactName"), phone);
        }
        person.name = c.param("contactName");
        person.workEmail = c.param("workEmail");
        person.visibleFlag = c.param("visibleFlag") == null ? 0 : Byte.parseByte(c.param("visibleFlag"));
        person.departmentIds.clear();
        for (int i = 0; c.param("departmentIds[" + i + "]") != null; i++) {
            person.departmentIds.add(Long.valueOf(c.param("departmentIds[" + i + "]")));
        }
        Account account = server.part(CoreEndpoints.class).account(phone);
        if (account != null) {
            addScene(company, account);
        }
        return null;
    }

    private synchronized Object apply(Call c) throws ApiError {
        Account account = c.user();
        Company company = company(c.param("organizationId"));
        Application application = new Application();
        application.name = c.param("contactName");
        company.applications.put(account.id, application);
        JsonObject meta = new JsonObject();
        meta.addProperty("resourceId", company.id());
        meta.addProperty("requestorUid", account.id);
        meta.addProperty("requestTime", System.currentTimeMillis());
        meta.addProperty("requestorNickName", application.name);
        meta.addProperty("requestorPhone", account.phone);
        meta.addProperty("contactName", application.name);
        meta.addProperty("contactDescription", c.param("contactDescription"));
        for (Person p : company.people) {
            Account admin = server.part(CoreEndpoints.class).account(p.phone);
            if (p.superAdmin && admin != null) {
                server.part(MessagingEndpoints.class).notice(admin, "加入公司申请", application.name + "申请加入" + company.info.get("name").getAsString(),
                        "zl://enterprise/member-apply?metaObject=" + GroupEndpoints.encode(meta.toString()));
            }
        }
        OrganizationDTO org = organization(company, company.id());
        JsonObject json = server.gson().toJsonTree(org).getAsJsonObject();
        json.addProperty("memberStatus", 1);
        return server.as(json, OrganizationDTO.class);
    }

    private synchronized Object decide(Call c, boolean approve) throws ApiError {
        Company company = company(c.param("enterpriseId"));
        requireAdmin(company, c.user());
        long uid = Long.parseLong(c.param("userId"));
        Application application = company.applications.get(uid);
        if (application == null || application.status != 1) {
            throw new ApiError(GroupEndpoints.ERR_STATE, "申请已处理");
        }
        application.status = approve ? (byte) 3 : (byte) 4;
        Account applicant = server.part(CoreEndpoints.class).account(uid);
        if (approve && applicant != null) {
            if (byPhone(company, applicant.phone) == null) {
                person(company, application.name, applicant.phone);
            }
            addScene(company, applicant);
        }
        return null;
    }

    /** The user leaves the company (or takes back an application): no longer a contact, its scene and chat group go. */
    private synchronized Object leave(Call c) throws ApiError {
        Account account = c.user();
        Company company = company(c.param("enterpriseId"));
        Person me = byPhone(company, account.phone);
        if (me == null && company.applications.remove(account.id) == null) {
            throw new ApiError(CoreEndpoints.ERR_INPUT, "不是公司成员");
        }
        company.people.remove(me);
        company.applications.remove(account.id);
        account.scenes.removeIf(s -> ("org-" + company.id()).equals(s.getSceneToken()));
        server.part(GroupEndpoints.class).leaveCompanyGroup(company.id(), account.id);
        return null;
    }

    /** The state of an application to join the company. */
    GetRequestInfoResponse requestInfo(long companyId, long requestor) {
        Company company = companies.get(companyId);
        Application application = company == null ? null : company.applications.get(requestor);
        return server.make(GetRequestInfoResponse.class, "status", application == null ? 0 : application.status);
    }
}
